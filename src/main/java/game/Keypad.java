/*
 * Lays out eight touch keys in a three-by-three grid over the area below the game, finds the key
 * under a touch, and paints each key lit while its code is held in GameCanvas.keyHold. Each key's
 * code is the index of the game key it stands for.
 */
package game;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The on-screen keypad below the game area: eight keys that press the game's keys when touched. */
public final class Keypad {
    public static final class Key {
        float x, y, width, height;
        final int code;
        final String label;

        Key(int code, String label, float x, float y, float width, float height) {
            this.code = code;
            this.label = label;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private final Vector keys = new Vector();

    /** Lays the keys out like a phone's: soft keys and arrows around the fire key. */
    Keypad(int w, int top, int h) {
        // With w 240 and h 180 each cell is 80 by 60; only the bottom-left cell of the grid stays
        // empty.
        float cw = w / 3f, rh = h / 3f;
        // Listed in the order of the 4x2 grid that KeypadSkin makes of them.
        add(GameCanvas.KEY_LEFT_SOFT, "Trái", 0, top, cw, rh);
        add(2, "2", cw, top, cw, rh);
        add(5, "5", cw, top + rh, cw, rh);
        add(GameCanvas.KEY_RIGHT_SOFT, "Phải", 2 * cw, top, cw, rh);
        add(4, "4", 0, top + rh, cw, rh);
        add(8, "8", cw, top + 2 * rh, cw, rh);
        add(6, "6", 2 * cw, top + rh, cw, rh);
        add(0, "0", 2 * cw, top + 2 * rh, cw, rh);
    }

    private void add(int code, String label, float x, float y, float w, float h) {
        keys.addElement(new Key(code, label, x, y, w, h));
    }

    public List keys() {
        return keys;
    }

    Key at(int x, int y) {
        for (int i = 0; i < keys.size(); i++) {
            Key k = (Key) keys.elementAt(i);
            // Edges are half-open, so a touch at x 80 on a shared border belongs only to the
            // right-hand key; the method returns null when no key is under the point.
            if (x >= k.x && x < k.x + k.width && y >= k.y && y < k.y + k.height) return k;
        }
        return null;
    }

    void paint(Graphics g) {
        for (int i = 0; i < keys.size(); i++) {
            Key k = (Key) keys.elementAt(i);
            // The float bounds are rounded for drawing only; hit tests use the exact values.
            int x = Math.round(k.x), y = Math.round(k.y), w = Math.round(k.width), h = Math.round(k.height);
            g.setColor(GameCanvas.keyHold[k.code] ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(x, y, w, h);
            g.setColor(0x3A4A7A);
            g.drawRect(x, y, w - 1, h - 1);
            Fonts.normal.drawString(g, k.label, x + w / 2, y + (h - Fonts.normal.getHeight()) / 2, 2);
        }
    }
}
