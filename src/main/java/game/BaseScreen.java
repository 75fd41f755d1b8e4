/*
 * Adapts Screen to typed-key input: onTick forwards to the per-frame update, and update(int) does
 * nothing unless a subclass overrides it.
 */
package game;

/**
 * A screen driven by typed keys: update(key) gets each typed character and onTick runs once a
 * frame (the soft keys).
 */
public class BaseScreen extends Screen {
    /** The text bar typed characters go to. */
    public TouchBar textBar;

    public void update(int key) {
    }

    public void onTick() {
        update();
    }
}
