/*
 * Runs the shop screen as a lazily created singleton: open shows it and requests the offer list,
 * and read swaps the reply in as a new Vector. Each frame, update moves the selection with the
 * keys or with a touch on a row, and choosing an offer opens a menu with two currency entries.
 * Picking a currency stores it on the panel and opens the shared quantity prompt with a confirm
 * action bound to this panel, so the later purchase reads item, currency and quantity back from
 * here.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shop: the server's offers with a price in coins (xu) and in gems (lượng, paid from the
 * account's gold). Choosing an offer and a currency opens the quantity prompt.
 */
final class BidPanel extends Screen {
    static final class Offer {
        int id, coinPrice, gemPrice;
        String name;
    }

    static Vector offers = new Vector();
    static BidPanel screen;
    static final int TOP = 90, ROW = 40;
    Offer item;
    int currency, quantity, index;

    BidPanel() {
        rightCmd = new MenuItem("Trở lại", () -> Game.mainMenu.show());
    }

    /**
     * The screen is shown before the request goes out, so the waiting text is painted until the
     * reply fills offers.
     */
    static void open() {
        if (screen == null) screen = new BidPanel();
        screen.show();
        GameManager.getInstance().shopList();
    }

    /** The server's offers: a count, then id, name, coin price and gem price of each. */
    static void read(DataInputStream in) throws IOException {
        Vector v = new Vector();
        // A count of zero or less, possible because the count is a signed byte, leaves the list
        // empty.
        for (int n = in.readByte(); n > 0; n--) {
            Offer o = new Offer();
            o.id = in.readInt();
            o.name = in.readUTF();
            o.coinPrice = in.readInt();
            o.gemPrice = in.readInt();
            v.addElement(o);
        }
        // The offers are built in a local Vector and assigned only at the end, so a read that
        // throws partway leaves the previous offers in place.
        offers = v;
    }

    @Override
    public void update() {
        boolean[] k = GameCanvas.inputKey;
        int n = offers.size();
        if (n > 0) {
            index = Screen.moveIndex(index, n);
            // Moves the selection back to the first row when a shorter list has arrived while a
            // later row was selected.
            if (index >= n) index = 0;
            // Key 5 is cleared before choosing, so the same press is not handled again.
            if (k[5]) { k[5] = false; choose(); return; }
            // The row comes from the touch: with TOP 90 and ROW 40, a touch at y 175 gives
            // (175-90)/40 = 2. The yTouch >= TOP test matters because a touch at y 60 would
            // truncate toward row 0.
            int i = (GameCanvas.yTouch - TOP) / ROW;
            if (GameCanvas.onClick && GameCanvas.yTouch >= TOP && i < n) {
                index = i;
                choose();
                return;
            }
        }
        // This line is reached only when no offer was chosen this frame.
        super.update();
    }

    /** Asks for the currency of the selected offer. */
    void choose() {
        item = (Offer) offers.elementAt(index);
        Vector v = new Vector();
        v.addElement(new MenuItem("Trả bằng xu: " + item.coinPrice + TextData.coinUnit(), () -> ask(0)));
        v.addElement(new MenuItem("Trả bằng lượng: " + item.gemPrice + TextData.gemUnit(), () -> ask(1)));
        GameCanvas.menu.open(v, currency);
    }

    void ask(int c) {
        // The currency is stored before the prompt opens because the confirm action reads it from
        // this panel.
        currency = c;
        GameCanvas.fromInput.setMessage("Bạn muốn mua bao nhiêu " + item.name + "?", new BidConfirmAction(this), GameCanvas.CLOSE, 3);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        int w = GameCanvas.width, fh = Fonts.normal.getHeight();
        Fonts.large.drawString(g, "CỬA HÀNG", w >> 1, 20, 2);
        TerrainMidlet.Info me = TerrainMidlet.myInfo;
        if (me != null) Fonts.normal.drawString(g, me.money + TextData.coinUnit() + " - " + me.gold + TextData.gemUnit(), w >> 1, 52, 2);
        if (offers.isEmpty()) Fonts.normal.drawString(g, TextData.waitingText(), w >> 1, TOP, 2);
        for (int i = 0; i < offers.size(); i++) {
            Offer o = (Offer) offers.elementAt(i);
            int y = TOP + i * ROW;
            Screen.drawRow(g, 20, y, w - 40, ROW - 6, i == index);
            // The text is centred in the 34-pixel row box: with a font height of 16 it starts
            // (34-16)/2 = 9 pixels below the row top.
            Fonts.normal.drawString(g, o.name, 28, y + (ROW - 6 - fh) / 2, 0);
            // The price is right-anchored 28 pixels from the screen edge.
            Fonts.normal.drawString(g, o.coinPrice + TextData.coinUnit() + " / " + o.gemPrice + TextData.gemUnit(), w - 28, y + (ROW - 6 - fh) / 2, 1);
        }
        super.paint(g);
    }
}
