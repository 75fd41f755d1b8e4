/*
 * Paints the backdrop through static calls only: five horizontal sky bands that fill the game
 * area, and a flat body of water with a lighter two-pixel line on its surface.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** The sky behind every screen, and the water of the battle. */
public final class Background {
    private static final int[] SKY = {0x7EC8F2, 0x95D3F5, 0xABDDF7, 0xC2E7FA, 0xD8F0FC};

    private Background() {
    }

    public static void paint(Graphics g) {
        // One is added to the band height to cover the rounding loss: a height of 388 gives
        // 78-pixel bands that reach 390, so no unpainted strip is left at the bottom.
        int band = GameCanvas.height / SKY.length + 1;
        for (int i = 0; i < SKY.length; i++) {
            g.setColor(SKY[i]);
            g.fillRect(0, i * band, GameCanvas.width, band);
        }
    }

    /** Water from level * 8 pixels above the bottom of the game area down to the bottom. */
    public static void drawWater(byte level, Graphics g) {
        // Level 3 puts the surface 24 pixels above the bottom of the game area.
        int top = GameCanvas.height - level * 8;
        g.setColor(0x2F7FD0);
        g.fillRect(0, top, GameCanvas.width, GameCanvas.height - top);
        g.setColor(0x9FD4FF);
        g.fillRect(0, top, GameCanvas.width, 2);
    }
}
