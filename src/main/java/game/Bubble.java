/*
 * Holds one floating note. show sets its life, position and text and registers it in the canvas's
 * bubble list, and the canvas removes it once time reaches zero. paint sizes a white box to the
 * wrapped text and keeps the box on screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** A speech bubble floating over the screen for a number of ticks (30 a second). */
public class Bubble {
    int time, x, y;
    String text;

    public void show(int ticks, int x, int y, String text) {
        this.time = ticks;
        this.x = x;
        this.y = y;
        this.text = text;
        GameCanvas.bubbles.addElement(this);
    }

    /** One tick: counts down and drifts up every third tick. */
    public void tick() {
        time--;
        // With 90 ticks, time passes 87, 84, … 0, so the note rises 30 pixels over its life.
        if (time % 3 == 0) y--;
    }

    void paint(Graphics g) {
        String[] lines = Fonts.small.wrap(text, GameCanvas.width - 60);
        int lh = Fonts.small.getHeight(), w = 0;
        for (int i = 0; i < lines.length; i++) w = Math.max(w, Fonts.small.stringWidth(lines[i]));
        w += 12;
        // The left edge centres the box on x, clamped to a 2-pixel margin on both sides; when the
        // box is wider than the screen, the lower bound of 2 wins.
        int h = lines.length * lh + 8, left = Math.max(2, Math.min(GameCanvas.width - w - 2, x - w / 2));
        g.setColor(0xFFFFFF);
        g.fillRect(left, y, w, h);
        g.setColor(0x3A4A7A);
        g.drawRect(left, y, w - 1, h - 1);
        for (int i = 0; i < lines.length; i++) Fonts.small.drawString(g, lines[i], left + w / 2, y + 4 + i * lh, 2);
    }
}
