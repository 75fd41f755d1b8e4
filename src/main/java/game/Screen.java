/*
 * Base class for full screens; the current one is GameCanvas.cScreen, and switchTo sets it. The
 * default update turns a soft-key press or a bar tap into its item's action, and paint draws the
 * bar, so subclasses call super after their own work. Static helpers draw rows and frames and move
 * a wrapping selection through GameCanvas.inputKey.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * A full screen of the game. The canvas runs the current screen each frame: update (input),
 * animate, then paint. The three soft keys are drawn on a bar at the bottom and chosen by the
 * soft keys, key 5 (centre) or a tap.
 */
public class Screen {
    public static int lineHeight = 16;
    static final int SOFT_H = 24;

    public MenuItem leftCmd, centerCmd, rightCmd;

    /** Opens this screen. */
    public void show() {
        switchTo();
    }

    /** Makes this the current screen; the one it replaces gets its close hook. */
    public void switchTo() {
        Screen old = GameCanvas.cScreen;
        GameCanvas.cScreen = this;
        // onClose runs after cScreen already names the new screen; showing the current screen
        // again triggers no close.
        if (old != null && old != this) old.onClose();
    }

    public void update() {
        MenuItem m = softKey(leftCmd, centerCmd, rightCmd);
        if (m != null && m.action != null) m.action.execute();
    }

    public void animate() {
    }

    public void paint(Graphics g) {
        drawSoftKeys(g, leftCmd, centerCmd, rightCmd);
    }

    /** Runs when another screen replaces this one. */
    public void onClose() {
    }

    /** Takes the text metrics again after the fonts or settings changed. */
    public static void refresh() {
        if (Fonts.normal != null) lineHeight = Fonts.normal.getHeight();
    }

    public static void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setColor(0xFFF8E1);
        g.fillRect(x, y, w, h);
        g.setColor(0x3A4A7A);
        // The outline uses w - 1 and h - 1 because drawRect covers one extra pixel, so the border
        // stays inside the w by h box.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** One row of a list: a filled box, gold when selected, with its outline. */
    static void drawRow(Graphics g, int x, int y, int w, int h, boolean selected) {
        g.setColor(selected ? 0xFFC94A : 0xDDE6FF);
        g.fillRect(x, y, w, h);
        g.setColor(0x3A4A7A);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A list selection moved by keys 2 (up) and 8 (down) over n rows, wrapping round. */
    static int moveIndex(int index, int n) {
        boolean[] k = GameCanvas.inputKey;
        // Adding n keeps the operand non-negative, since Java's % keeps the sign: with n 3, index
        // 0 goes to 2. Flags are cleared so one press moves once. n must be above zero.
        if (k[2]) { k[2] = false; index = (index + n - 1) % n; }
        if (k[8]) { k[8] = false; index = (index + 1) % n; }
        return index;
    }

    /** The soft key chosen this frame by key (left soft, 5, right soft) or by a tap on the bar, or null. */
    static MenuItem softKey(MenuItem l, MenuItem c, MenuItem r) {
        boolean[] k = GameCanvas.inputKey;
        MenuItem m = null;
        // Keys are tried in the order left, centre, right, then a tap; a pressed key whose item is
        // null falls through to the next.
        if (k[GameCanvas.KEY_LEFT_SOFT] && l != null) m = l;
        else if (k[5] && c != null) m = c;
        else if (k[GameCanvas.KEY_RIGHT_SOFT] && r != null) m = r;
        else if (GameCanvas.onClick && GameCanvas.yTouch >= GameCanvas.height - SOFT_H && GameCanvas.yTouch < GameCanvas.height) {
            int third = GameCanvas.width / 3;
            // The bar is split into thirds: with width 240, x below 80 picks left, below 160
            // centre, and the rest right. An empty third leaves the tap unconsumed.
            m = GameCanvas.xTouch < third ? l : GameCanvas.xTouch < 2 * third ? c : r;
            if (m != null) GameCanvas.onClick = false;
        }
        // When nothing is chosen, m equals every null slot, so presses on keys that have no item
        // are cleared too.
        if (m == l) k[GameCanvas.KEY_LEFT_SOFT] = false;
        if (m == c) k[5] = false;
        if (m == r) k[GameCanvas.KEY_RIGHT_SOFT] = false;
        return m;
    }

    static void drawSoftKeys(Graphics g, MenuItem l, MenuItem c, MenuItem r) {
        if (l == null && c == null && r == null) return;
        int y = GameCanvas.height - SOFT_H, w = GameCanvas.width;
        g.setColor(0xDDE6FF);
        g.fillRect(0, y, w, SOFT_H);
        g.setColor(0x3A4A7A);
        g.fillRect(0, y, w, 1);
        int ty = y + (SOFT_H - Fonts.normal.getHeight()) / 2;
        if (l != null) Fonts.small.drawString(g, l.label, 6, ty, 0);
        if (c != null) Fonts.small.drawString(g, c.label, w >> 1, ty, 2);
        if (r != null) Fonts.small.drawString(g, r.label, w - 6, ty, 1);
    }
}
