/*
 * Holds one terrain brick as a Pixmap that holes are cut into, plus the Image drawn from it. The
 * constructor fills rows with the colour, shaded when ConfigPanel.shaded is on. cut clears circles
 * and marks the brick dirty. paint builds the image from PNG bytes on first use and afterwards
 * re-uploads the pixmap only when it is dirty.
 */
package game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing options: drawRgb turns the coloured effects on. An instance is one brick of the battle's terrain. */
public class SoundConfig {
    public static boolean drawRgb = true;

    public int x, y, w, h;
    /** The brick's pixels; holes are cleared in them. */
    public Pixmap pixels;
    /** The brick's image, made from its pixels when it is first drawn; null until then. */
    public Image image;
    /** Holes were cut since the image was last updated. */
    boolean dirty;

    public SoundConfig(int x, int y, int w, int h, int rgb) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        pixels = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        // Without blending, the colour 0 set in cut replaces pixels with fully transparent ones
        // instead of being blended over them.
        pixels.setBlending(Pixmap.Blending.None);
        for (int row = 0; row < h; row++) {
            // High graphics: a light top edge, then darker towards the bottom.
            int c = !ConfigPanel.shaded ? rgb : row < 3 ? shade(rgb, 60) : shade(rgb, -row * 50 / h);
            // Pixmap colours are RGBA, so the RGB value moves up one byte and alpha 0xFF is added.
            pixels.setColor(c << 8 | 0xFF);
            pixels.drawLine(0, row, w - 1, row);
        }
    }

    static int shade(int rgb, int d) {
        int r = Math.max(0, Math.min(255, (rgb >> 16 & 255) + d));
        int g = Math.max(0, Math.min(255, (rgb >> 8 & 255) + d));
        int b = Math.max(0, Math.min(255, (rgb & 255) + d));
        return r << 16 | g << 8 | b;
    }

    /** Clears a circle of radius r centred at cx, cy (brick pixels); the image follows when next drawn. */
    void cut(int cx, int cy, int r) {
        pixels.setColor(0);
        pixels.fillCircle(cx, cy, r);
        dirty = true;
    }

    void dispose() {
        pixels.dispose();
        if (image != null) image.texture.dispose();
    }

    boolean solid(int px, int py) {
        // A pixel counts as solid when its alpha byte is non-zero; pixels cleared by cut have
        // alpha 0.
        return (pixels.getPixel(px, py) & 0xFF) != 0;
    }

    void paint(Graphics g) throws IOException {
        if (image == null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            PixmapIO.PNG enc = new PixmapIO.PNG(w * h * 4);
            enc.setFlipY(false);
            enc.write(png, pixels);
            enc.dispose();
            image = Image.createImage(png.toByteArray(), 0, png.size());
        } else if (dirty) {
            image.texture.draw(pixels, 0, 0);
        }
        dirty = false;
        g.drawImage(image, x, y, 0);
    }
}
