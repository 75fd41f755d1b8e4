/*
 * Reads the typed quantity into the bid panel and asks a yes/no question whose yes action,
 * BidYesAction, receives the same panel.
 */
package game;

class BidConfirmAction implements MenuAction
{
    private BidPanel panel;
    
    public BidConfirmAction(final BidPanel p) {
        this.panel = p;
    }
    
    @Override
    public void execute() {
        // Values below 1 become 1, and text that fails to parse also becomes 1, so the prompt
        // never shows zero or a negative count.
        try {
            int v = Integer.parseInt(GameCanvas.fromInput.board.text());
            if (v < 1) {
                v = 1;
            }
            this.panel.quantity = v;
        }
        catch (Exception ex) {
            this.panel.quantity = 1;
        }
        GameCanvas.clean();
        // Currency 0 uses the coin price and unit; any other value uses the gem price and unit.
        final String price = (this.panel.currency == 0) ? (this.panel.item.coinPrice + TextData.coinUnit()) : (this.panel.item.gemPrice + TextData.gemUnit());
        GameCanvas.sendYesNo(TextData.buyText() + " " + this.panel.quantity + " c\u00e1i v\u1edbi gi\u00e1 " + price + "?", new BidYesAction(this.panel));
    }
}
