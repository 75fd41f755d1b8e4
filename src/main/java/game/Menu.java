/*
 * Shows a vertically centred list of MenuItems over the screen: open installs the list, update
 * handles one frame of input and runs the chosen item's action, and paint draws the frame and
 * highlights the current index.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The canvas's pop-up list of MenuItems, chosen with 2/8 and 5 or a tap; the right soft key closes it. */
public final class Menu {
    public boolean visible;
    Vector items = new Vector();
    int index;
    static final int ROW = 28;

    public void open(Vector items, int index) {
        this.items = items;
        this.index = index;
        visible = true;
        // Clears the pending tap so the touch that opened the menu does not also choose an entry.
        GameCanvas.onClick = false;
    }

    int top() {
        // Centres the list: with halfHeight 160 and five items, the first row starts at y 90.
        return GameCanvas.halfHeight - items.size() * ROW / 2;
    }

    void update() {
        boolean[] k = GameCanvas.inputKey;
        int n = items.size();
        index = Screen.moveIndex(index, n);
        if (k[GameCanvas.KEY_RIGHT_SOFT]) { k[GameCanvas.KEY_RIGHT_SOFT] = false; visible = false; return; }
        int chosen = -1;
        if (k[5] || k[GameCanvas.KEY_LEFT_SOFT]) {
            k[5] = k[GameCanvas.KEY_LEFT_SOFT] = false;
            chosen = index;
        } else if (GameCanvas.onClick) {
            int i = (GameCanvas.yTouch - top()) / ROW;
            // A tap above or below the rows closes the menu without choosing anything.
            if (GameCanvas.yTouch >= top() && i < n) chosen = i;
            else visible = false;
        }
        if (chosen >= 0) {
            // The menu is hidden before the action runs, so the action can open another menu.
            visible = false;
            MenuItem m = (MenuItem) items.elementAt(chosen);
            if (m.action != null) m.action.execute();
        }
    }

    void paint(Graphics g) {
        int y = top(), w = GameCanvas.width - 60;
        Screen.drawFrame(30, y - 6, w, items.size() * ROW + 12, g);
        for (int i = 0; i < items.size(); i++) {
            if (i == index) {
                g.setColor(0xFFC94A);
                g.fillRect(34, y + i * ROW, w - 8, ROW - 2);
            }
            Fonts.normal.drawString(g, ((MenuItem) items.elementAt(i)).label, GameCanvas.halfWidth, y + i * ROW + 6, 2);
        }
    }
}
