/*
 * Wraps libGDX bitmap fonts behind a small MIDP-style text API. load rasterises four styles from
 * one bundled TrueType file; it must run after the GL context exists and before any text is
 * painted. drawString turns the anchor into a left x, starts the shared batch and draws at the
 * current translation. Widths and line heights are rounded to whole logical pixels, and wrap
 * measures with them to split text.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tuat.GdxBatch;

/**
 * The game's fonts, rendered from a TrueType font with every Vietnamese letter. drawString's
 * anchor is 0 left, 1 right, 2 centre; y is the top of the text.
 */
public final class Fonts {
    public static Fonts normal, large, medium, small;

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();

    private Fonts(BitmapFont font) {
        this.font = font;
    }

    /** Builds the four fonts; needs a GL context. */
    public static void load() {
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.classpath("fonts/DejaVuSans.ttf"));
        StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        // Latin-1, Latin Extended-A and B (Ơ ơ Ư ư), and Latin Extended Additional (ạ … ỹ).
        for (char c = 0xA0; c < 0x250; c++) chars.append(c);
        for (char c = 0x1EA0; c < 0x1F00; c++) chars.append(c);
        // small and medium are white with a dark border: they are drawn on the dark overlay pills too.
        normal = make(gen, chars.toString(), 14, 0x1B2A4A, false);
        small = make(gen, chars.toString(), 12, 0xFFFFFF, true);
        medium = make(gen, chars.toString(), 15, 0xFFFFFF, true);
        large = make(gen, chars.toString(), 19, 0x0B2E5C, false);
        // The generator is needed only while the fonts are built, so it is disposed once all four
        // exist.
        gen.dispose();
        Screen.refresh();
    }

    private static Fonts make(FreeTypeFontGenerator gen, String chars, int size, int rgb, boolean border) {
        FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
        p.size = size;
        p.characters = chars;
        // Flipped glyphs match the y-down camera that Game sets up.
        p.flip = true;
        // Shifts the RGB value into libGDX's RGBA8888 form with full alpha: 0x1B2A4A becomes
        // 0x1B2A4AFF.
        p.color = new Color(rgb << 8 | 0xFF);
        if (border) {
            p.borderWidth = 1;
            p.borderColor = new Color(0x0B1B33FF);
        }
        return new Fonts(gen.generateFont(p));
    }

    public int getHeight() {
        return Math.round(font.getLineHeight());
    }

    public int stringWidth(String s) {
        // One GlyphLayout per font is reused for every measurement, so measuring allocates nothing
        // new.
        layout.setText(font, s);
        return Math.round(layout.width);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Null or empty text returns before the batch is started.
        if (s == null || s.length() == 0) return;
        if (anchor == 1) x -= stringWidth(s);
        else if (anchor == 2) x -= stringWidth(s) / 2;
        GdxBatch.begin(g.a);
        font.draw(g.a, s, x + g.getTranslateX(), y + g.getTranslateY());
    }

    /** Breaks s into lines no wider than width, at spaces and at '\n'. */
    public String[] wrap(String s, int width) {
        Vector lines = new Vector();
        // Limit -1 keeps trailing empty strings, so text that ends in a newline yields a final
        // blank line.
        for (String para : s.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                // A single word wider than width still goes on its own line unbroken, and the
                // length test keeps an empty line from being emitted before it.
                if (line.length() > 0 && stringWidth(next) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = next;
                }
            }
            // Every paragraph, even an empty one, adds at least one line.
            lines.addElement(line);
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
