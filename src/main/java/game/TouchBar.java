/*
 * Edits a single line of text held in a StringBuffer. update takes typed characters only while the
 * bar is enabled, which click turns on. tick advances the blink counter that paint uses to flash
 * the cursor after the text.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** A one-line text field: typed characters up to a limit, backspace, and a blinking cursor. */
public final class TouchBar {
    public int x, y, width, height;
    public boolean enabled;
    public final TouchBar view = this;
    private final StringBuffer text = new StringBuffer();
    private int limit = 100;
    private int blink;

    /** Takes one typed character; 8 is backspace. */
    public void update(int ch) {
        if (!enabled) return;
        if (ch == 8) {
            if (text.length() > 0) text.setLength(text.length() - 1);
        } else if (ch >= 32 && ch != 127 && text.length() < limit) {
            text.append((char) ch);
        }
    }

    public void tick() {
        blink++;
    }

    /** A tap on the bar gives it the typing focus. */
    public void click() {
        enabled = true;
        blink = 0;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0x3A4A7A);
        g.drawRect(x, y, width - 1, height - 1);
        Fonts.normal.drawString(g, text.toString(), x + 4, y + 1, 0);
        // The cursor shows for ticks 0 to 9 of every 20, and click resets the count so it appears
        // at once.
        if (enabled && blink % 20 < 10) {
            int cx = x + 5 + Fonts.normal.stringWidth(text.toString());
            g.fillRect(cx, y + 3, 1, height - 6);
        }
    }

    public void setText(String s) {
        text.setLength(0);
        text.append(s);
    }

    public void setLimit(int n) {
        limit = n;
    }

    public String text() {
        return text.toString();
    }
}
