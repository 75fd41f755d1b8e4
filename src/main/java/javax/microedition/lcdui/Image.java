/*
 * Wraps a libGDX Texture. The private constructor leaves the two createImage factories as the only
 * way to make one, from a classpath PNG or from PNG bytes. The size always comes from the texture.
 */
package javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/** The program's own J2ME image over a libGDX texture. */
public class Image {
    /** The texture the image draws from. */
    public Texture texture;

    private Image(Texture t) {
        this.texture = t;
    }

    /** Loads a PNG from the classpath; a J2ME path starts with '/'. */
    public static Image createImage(String path) {
        return new Image(new Texture(Gdx.files.classpath(path.startsWith("/") ? path.substring(1) : path)));
    }

    /** Decodes PNG bytes. */
    public static Image createImage(byte[] data, int offset, int length) {
        Pixmap p = new Pixmap(data, offset, length);
        Image img = new Image(new Texture(p));
        // The texture has been built from the pixmap, which is then disposed here.
        p.dispose();
        return img;
    }

    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }
}
