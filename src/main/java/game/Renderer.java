/*
 * Draws five white clouds that drift right across the screen. The arrays x, y and w are shared by
 * reset, update and paint. Both update and paint call reset first when the arrays do not exist
 * yet, so no setup call is needed.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** Clouds drifting over the menu screens' background. */
public final class Renderer {
    private static int[] x, y, w;

    private Renderer() {
    }

    /** Scatters the clouds again. */
    public static void reset() {
        java.util.Random r = new java.util.Random();
        x = new int[5];
        y = new int[5];
        w = new int[5];
        for (int i = 0; i < 5; i++) {
            w[i] = 40 + r.nextInt(50);
            // Math.max(1, …) keeps nextInt's bound positive while the canvas size is still 0,
            // because nextInt(0) throws.
            x[i] = r.nextInt(Math.max(1, GameCanvas.width));
            y[i] = 40 + r.nextInt(Math.max(1, GameCanvas.halfHeight));
        }
    }

    public static void update() {
        if (x == null) reset();
        if (GameCanvas.gameTick % 3 != 0) return;
        for (int i = 0; i < x.length; i++) if (++x[i] > GameCanvas.width) x[i] = -w[i];
    }

    public static void paint(Graphics g) {
        if (x == null) reset();
        g.setColor(0xFFFFFF);
        for (int i = 0; i < x.length; i++) {
            g.fillArc(x[i], y[i], w[i], w[i] / 3, 0, 360);
            g.fillArc(x[i] + w[i] / 4, y[i] - w[i] / 8, w[i] / 2, w[i] / 3, 0, 360);
        }
    }
}
