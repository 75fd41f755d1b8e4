/*
 * Holds all canvas state statically and routes libGDX input into it. Key events become phone key
 * codes in inputKey and keyHold; touches in the game area set the touch point and onClick, and
 * touches in the bottom band press keypad keys. tick runs once a frame: it dispatches network
 * replies, gives input to the topmost modal layer (menu, then dialog, then prompt) or else to the
 * current screen, animates the screen, processes bubbles and clears onClick. paint draws the same
 * layers from the bottom up, so the topmost modal layer is drawn last.
 */
package game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: screen size, keys and touches in logical pixels, the modal layers (menu,
 * dialog, input prompt) and the frame tick. Keys use the phone's numbers: 2/4/6/8 move, 5 fires,
 * plus the two soft keys.
 */
public final class GameCanvas extends InputAdapter {
    public static final int KEY_LEFT_SOFT = 16, KEY_RIGHT_SOFT = 17;
    /**
     * The on-screen keypad's height in logical pixels, taken from below the game area.
     */
    static final int KEYPAD_H = 92;

    /** Logical width and height of the game area (above the keypad), and their halves. */
    public static int width, height, halfWidth, halfHeight;
    /** Logical width divided by window width: maps window touches to logical pixels. */
    public static float scale = 1f;
    /** Pressed keys, set on press and cleared by whoever handles them. */
    public static final boolean[] inputKey = new boolean[20];
    /** Keys held down right now. */
    public static final boolean[] keyHold = new boolean[20];
    public static int xTouch, yTouch;
    /** True during the frame in which a touch went down. */
    public static boolean onClick;
    public static boolean isTouch = true;
    public static boolean messageReady = true;
    public static int gameTick;
    public static Screen cScreen;
    public static MessageScreen inputSystem;
    public static MessageScreen fromInput;
    public static Dialog dialog = new Dialog();
    public static Menu menu = new Menu();
    public static Keypad keypad;
    static final Vector bubbles = new Vector();
    static GameCanvas instance;
    private static Keypad.Key held;

    /**
     * A shared action that closes every modal layer, used by the OK and No buttons and the
     * prompt's cancel.
     */
    static final MenuAction CLOSE = GameCanvas::clean;

    private GameCanvas() {
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /** Sets up the canvas for a logical surface of w by h pixels and returns the input processor. */
    static GameCanvas init(int w, int h) {
        width = w;
        // A 480-high surface leaves a game area 388 pixels high.
        height = h - KEYPAD_H;
        halfWidth = w / 2;
        halfHeight = height / 2;
        keypad = new Keypad(w, height, KEYPAD_H);
        fromInput = new MessageScreen();
        // The single instance is kept for getInstance and also returned as the input processor.
        return instance = new GameCanvas();
    }

    /** One frame of game logic: the top modal layer or the current screen gets the input. */
    static void tick() {
        gameTick++;
        // Replies are handled before input, so this frame's handlers see the newest server state.
        NetSender.dispatch();
        if (menu.visible || dialog.visible || inputSystem != null) {
            // Only one modal layer takes input per frame.
            if (menu.visible) menu.update();
            else if (dialog.visible) dialog.update();
            else inputSystem.onTick();
            // Keys a modal layer did not take are dropped, so they don't act on the screen later.
            java.util.Arrays.fill(inputKey, false);
        } else if (cScreen != null) cScreen.update();
        // Animation runs even while a modal layer is open, so the battle keeps moving behind
        // menus.
        if (cScreen != null) cScreen.animate();
        // The loop runs backwards, so removing a finished bubble does not skip the next one.
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            Bubble b = (Bubble) bubbles.elementAt(i);
            try {
                tuat.GdxBatch.popup(b);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (b.time <= 0) bubbles.removeElementAt(i);
        }
        // The click lasts for one tick: every handler in this frame sees it, and no handler later
        // does.
        onClick = false;
    }

    static void paint(Graphics g) {
        if (cScreen != null) cScreen.paint(g);
        if (inputSystem != null) inputSystem.paint(g);
        if (dialog.visible) dialog.paint(g);
        if (menu.visible) menu.paint(g);
        for (int i = 0; i < bubbles.size(); i++) ((Bubble) bubbles.elementAt(i)).paint(g);
        // The clip is reset to the full surface, so a clip left by a screen does not cut off the
        // keypad below the game area.
        g.setClip(0, 0, width, height + KEYPAD_H);
        keypad.paint(g);
    }

    public static boolean checkClick(int x, int y, int w, int h) {
        // The bounds are half-open: x counts from x up to, but not including, x + w.
        return onClick && xTouch >= x && xTouch < x + w && yTouch >= y && yTouch < y + h;
    }

    /** Closes the modal layers: dialog, menu and input prompt. */
    public static void clean() {
        dialog.visible = false;
        menu.visible = false;
        inputSystem = null;
    }

    public static void sendDialog(String text) {
        dialog.setMessage(text, null, new MenuItem("OK", CLOSE), null);
    }

    /** A dialog with no buttons, shown until the awaited answer cleans it. */
    public static void sendDialogWaiting(String text) {
        dialog.setMessage(text, null, null, null);
    }

    public static void sendYesNo(String text, MenuAction yes) {
        // Dialog.update hides the dialog before yes runs, so the yes action does not need to close
        // it.
        dialog.setMessage(text, new MenuItem("Có", yes), null, new MenuItem("Không", CLOSE));
    }

    /** A short note that floats over the screen and goes away by itself. */
    public static void showInfo(String text) {
        // At 30 ticks a second, 90 ticks is three seconds.
        new Bubble().show(90, halfWidth, halfHeight, text);
    }

    /**
     * Arrows, digits and numpad digits share phone codes, Enter and Space fire as 5, F1 and F2 or
     * Escape are the soft keys, and -1 means the key is ignored.
     */
    static int code(int keycode) {
        switch (keycode) {
            case Input.Keys.UP: case Input.Keys.NUM_2: case Input.Keys.NUMPAD_2: return 2;
            case Input.Keys.DOWN: case Input.Keys.NUM_8: case Input.Keys.NUMPAD_8: return 8;
            case Input.Keys.LEFT: case Input.Keys.NUM_4: case Input.Keys.NUMPAD_4: return 4;
            case Input.Keys.RIGHT: case Input.Keys.NUM_6: case Input.Keys.NUMPAD_6: return 6;
            case Input.Keys.ENTER: case Input.Keys.SPACE: case Input.Keys.NUM_5: case Input.Keys.NUMPAD_5: return 5;
            case Input.Keys.NUM_0: case Input.Keys.NUMPAD_0: return 0;
            case Input.Keys.F1: case Input.Keys.SOFT_LEFT: return KEY_LEFT_SOFT;
            case Input.Keys.F2: case Input.Keys.ESCAPE: case Input.Keys.SOFT_RIGHT: return KEY_RIGHT_SOFT;
            default: return -1;
        }
    }

    static void press(int code, boolean down) {
        if (code < 0) return;
        // inputKey is set only on press and is cleared by whoever handles it, so a quick press and
        // release is still seen in the next tick.
        if (down) inputKey[code] = true;
        keyHold[code] = down;
    }

    @Override
    public boolean keyDown(int keycode) {
        // While the input prompt is open, keys that type text stay with the prompt.
        if (inputSystem != null && keycode != Input.Keys.F1 && keycode != Input.Keys.F2
                && keycode != Input.Keys.ENTER && keycode != Input.Keys.ESCAPE) return false;
        press(code(keycode), true);
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        int c = code(keycode);
        // Only the hold state is released, and a press that has not been handled yet stays
        // pending.
        if (c >= 0) keyHold[c] = false;
        return true;
    }

    @Override
    public boolean keyTyped(char ch) {
        // Carriage returns and newlines are not typed into the prompt, because Enter already
        // reaches it as key 5.
        if (inputSystem != null && ch != '\r' && ch != '\n') inputSystem.update(ch);
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        int lx = Math.round(x * scale), ly = Math.round(y * scale);
        // A touch on the keypad band presses the key under it; a touch that misses every key is
        // still consumed and does not move the touch point.
        if (ly >= height) {
            held = keypad.at(lx, ly);
            if (held != null) press(held.code, true);
            return true;
        }
        xTouch = lx;
        yTouch = ly;
        onClick = true;
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Only a keypad key pressed by a touch is released here; an ordinary touch has no release
        // state.
        if (held != null) press(held.code, false);
        held = null;
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // While a keypad key is held, dragging does not move the touch point in the game area.
        if (held == null) {
            xTouch = Math.round(x * scale);
            yTouch = Math.round(y * scale);
        }
        return true;
    }
}
