/*
 * Implements the J2ME drawing calls on a libGDX SpriteBatch. Every shape is drawn with one shared
 * 1x1 white texture tinted by the current colour, either as a scaled rectangle or as a four-vertex
 * quad. begin hands the batch to GdxBatch.begin before each draw. The translation in tx and ty is
 * added to every position, and setClip maps a logical rectangle to a GL scissor box on the back
 * buffer.
 */
package javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import tuat.GdxBatch;

/**
 * The program's own J2ME drawing API over libGDX. Coordinates are logical pixels with y growing
 * down (the batch has a y-down projection) and positions take J2ME anchors.
 */
public class Graphics {
    /**
     * Anchor bits; anchor 0 means left and top, since there are no LEFT or TOP constants here.
     */
    public static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32;
    public static final int TRANS_MIRROR = 2;

    /** The batch everything is drawn with; VongQuayUI finds it by the name "a". */
    public SpriteBatch a;
    /** Logical size of the drawing surface. */
    final int width, height;
    private final Color color = new Color(Color.WHITE);
    private int tx, ty;
    private static Texture white;
    /**
     * Scratch vertices for quad: four corners of five floats each (x, y, packed colour, u, v), the
     * layout SpriteBatch.draw takes.
     */
    private final float[] quad = new float[20];

    public Graphics(SpriteBatch batch, int width, int height) {
        this.a = batch;
        this.width = width;
        this.height = height;
    }

    private void begin() {
        GdxBatch.begin(a);
    }

    private static Texture white() {
        if (white == null) {
            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(Color.WHITE);
            p.fill();
            white = new Texture(p);
            p.dispose();
        }
        return white;
    }

    /** Moves the origin; J2ME translate is relative. */
    public void translate(int x, int y) {
        tx += x;
        ty += y;
    }

    public int getTranslateX() {
        return tx;
    }

    public int getTranslateY() {
        return ty;
    }

    /** Sets the clip rectangle (relative to the origin); a clip covering the surface turns clipping off. */
    public void setClip(int x, int y, int w, int h) {
        // Flushing first makes draws already in the batch use the old clip.
        if (a.isDrawing()) a.flush();
        x += tx;
        y += ty;
        if (x <= 0 && y <= 0 && x + w >= width && y + h >= height) {
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            return;
        }
        float sx = Gdx.graphics.getBackBufferWidth() / (float) width;
        float sy = Gdx.graphics.getBackBufferHeight() / (float) height;
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // GL counts scissor y from the bottom, so the box starts at height - y - h. With height
        // 320, y 20 and h 100 that is 200 logical pixels, multiplied by sy.
        Gdx.gl.glScissor(Math.round(x * sx), Math.round((height - y - h) * sy),
                Math.max(0, Math.round(w * sx)), Math.max(0, Math.round(h * sy)));
    }

    /** Sets the colour as 0xRRGGBB. */
    public void setColor(int rgb) {
        // Alpha is always 1, and bits above the low 24 are ignored.
        color.set(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, 1f);
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        begin();
        a.setColor(color);
        a.draw(white(), x + tx, y + ty, w, h);
        // The tint is reset so the batch colour does not carry over to later draws.
        a.setColor(Color.WHITE);
    }

    /** The outline covers w + 1 by h + 1 pixels, as in J2ME. */
    public void drawRect(int x, int y, int w, int h) {
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** One pixel wide. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        float dx = x2 - x1, dy = y2 - y1, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            fillRect(x1, y1, 1, 1);
            return;
        }
        // The normal is scaled to half a pixel on each side, and 0.5 moves the line to pixel
        // centres. A line from (0,0) to (10,0) becomes a band from y 0 to y 1.
        float nx = -dy / len * 0.5f, ny = dx / len * 0.5f;
        float ox = x1 + tx + 0.5f, oy = y1 + ty + 0.5f;
        quad(ox + nx, oy + ny, ox - nx, oy - ny, ox + dx - nx, oy + dy - ny, ox + dx + nx, oy + dy + ny);
    }

    /**
     * Fills the arc in the box (x, y, w, h) from startAngle over arcAngle degrees. Angles grow
     * clockwise on the y-down screen (0 is 3 o'clock, 90 is 6 o'clock), the way the wheel places
     * its labels.
     */
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        float rx = w / 2f, ry = h / 2f, cx = x + tx + rx, cy = y + ty + ry;
        // One wedge per 6 degrees, so a full circle takes 60 wedges and an arc under 6 degrees
        // still gets one.
        int steps = Math.max(1, Math.abs(arcAngle) / 6);
        double a0 = Math.toRadians(startAngle), da = Math.toRadians(arcAngle) / steps;
        for (int i = 0; i < steps; i++) {
            double p = a0 + da * i, q = p + da;
            float x1 = cx + rx * (float) Math.cos(p), y1 = cy + ry * (float) Math.sin(p);
            float x2 = cx + rx * (float) Math.cos(q), y2 = cy + ry * (float) Math.sin(q);
            // Each wedge is a quad whose last two corners coincide, giving a triangle from the
            // centre.
            quad(cx, cy, x1, y1, x2, y2, x2, y2);
        }
    }

    private void quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        begin();
        float c = color.toFloatBits();
        float[] v = quad;
        float[] xy = {x1, y1, x2, y2, x3, y3, x4, y4};
        for (int i = 0; i < 4; i++) {
            v[i * 5] = xy[i * 2];
            v[i * 5 + 1] = xy[i * 2 + 1];
            v[i * 5 + 2] = c;
            // u and v of 0.5 sample the middle of the white texel, so the colour alone decides the
            // result.
            v[i * 5 + 3] = 0.5f;
            v[i * 5 + 4] = 0.5f;
        }
        a.draw(white(), v, 0, 20);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (img == null) return;
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /** Draws part of an image; transform TRANS_MIRROR flips it left to right, others draw it as it is. */
    public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (img == null) return;
        x = anchorX(x, sw, anchor);
        y = anchorY(y, sh, anchor);
        begin();
        a.setColor(Color.WHITE);
        // flipY is always set because the projection is y-down; flipX is set only for
        // TRANS_MIRROR.
        a.draw(img.texture, x + tx, y + ty, sw, sh, sx, sy, sw, sh, transform == TRANS_MIRROR, true);
    }

    /** Left edge of a box of width w placed at x with a J2ME anchor (0 means top left). */
    public static int anchorX(int x, int w, int anchor) {
        // HCENTER wins when both bits are set; x 100 with w 40 centred gives 80.
        if ((anchor & HCENTER) != 0) return x - w / 2;
        if ((anchor & RIGHT) != 0) return x - w;
        return x;
    }

    /** Top edge of a box of height h placed at y with a J2ME anchor. */
    public static int anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) return y - h / 2;
        if ((anchor & BOTTOM) != 0) return y - h;
        return y;
    }
}
