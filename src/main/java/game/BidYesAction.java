/*
 * Sends the purchase built from the offer, currency and quantity stored on the panel, then shows a
 * dialog with no buttons until the server's reply replaces it.
 */
package game;

/** "Yes" to a purchase: sends it and waits for the server's answer. */
final class BidYesAction implements MenuAction {
    private final BidPanel panel;

    BidYesAction(BidPanel panel) {
        this.panel = panel;
    }

    @Override
    public void execute() {
        GameManager.getInstance().buy(panel.item.id, panel.currency, panel.quantity);
        GameCanvas.sendDialogWaiting(TextData.waitingText());
    }
}
