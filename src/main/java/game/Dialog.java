/*
 * Keeps one message and up to three soft-key buttons. While the dialog is visible the canvas gives
 * it the frame's input ahead of the current screen, and it is painted over the screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** The canvas's modal message with up to three buttons on the soft keys. */
public final class Dialog {
    public boolean visible;
    String text = "";
    MenuItem left, center, right;

    /** Shows text with the given buttons; a null button is left out. */
    public void setMessage(String text, MenuItem left, MenuItem center, MenuItem right) {
        this.text = text;
        this.left = left;
        this.center = center;
        this.right = right;
        visible = true;
        // Clearing the pending click stops the touch that opened the dialog from also pressing one
        // of its buttons.
        GameCanvas.onClick = false;
    }

    void update() {
        MenuItem m = Screen.softKey(left, center, right);
        if (m == null) return;
        // The dialog hides before the action runs, so an action that opens a new message leaves
        // that message visible.
        visible = false;
        if (m.action != null) m.action.execute();
    }

    void paint(Graphics g) {
        int w = GameCanvas.width - 32;
        String[] lines = Fonts.normal.wrap(text, w - 16);
        int lh = Fonts.normal.getHeight();
        // The frame is 20 pixels taller than the wrapped lines, which leaves 10 pixels of padding
        // above and below the text.
        int h = lines.length * lh + 20;
        int y = GameCanvas.halfHeight - h / 2;
        Screen.drawFrame(16, y, w, h, g);
        for (int i = 0; i < lines.length; i++) Fonts.normal.drawString(g, lines[i], GameCanvas.halfWidth, y + 10 + i * lh, 2);
        Screen.drawSoftKeys(g, left, center, right);
    }
}
