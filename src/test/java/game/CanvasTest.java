/*
 * Checks the canvas's anchor arithmetic, the scaling of window touches into logical pixels, the
 * on-screen keypad that turns a touch into a key press instead of a click, and typed text reaching
 * the active prompt.
 */
package game;

import static javax.microedition.lcdui.Graphics.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;

import org.junit.Test;

public class CanvasTest {
    @Test
    public void anchorsPlaceTheBoxByTheNamedEdgeOrCentre() {
        // HCENTER takes half the width off x (100 - 10 = 90) and leaves y, RIGHT takes the whole
        // width, VCENTER half the height (50 - 10 = 40) and BOTTOM the whole height (50 - 20 =
        // 30).
        assertEquals(90, anchorX(100, 20, HCENTER));
        assertEquals(50, anchorY(50, 20, HCENTER));
        assertEquals(80, anchorX(100, 20, RIGHT | VCENTER));
        assertEquals(40, anchorY(50, 20, RIGHT | VCENTER));
        assertEquals(100, anchorX(100, 20, BOTTOM));
        assertEquals(30, anchorY(50, 20, BOTTOM));
    }

    @Test
    public void touchesAreScaledToLogicalPixelsAndTheKeypadPressesKeys() {
        GameCanvas c = GameCanvas.init(432, 960);
        GameCanvas.scale = 0.5f; // a window twice the logical size
        // Window coordinates are multiplied by scale: 200 * 0.5 = 100 and 300 * 0.5 = 150.
        c.touchDown(200, 300, 0, 0);
        assertEquals(100, GameCanvas.xTouch);
        assertEquals(150, GameCanvas.yTouch);
        assertTrue(GameCanvas.onClick);

        GameCanvas.onClick = false;
        Keypad.Key k = (Keypad.Key) GameCanvas.keypad.keys().get(6);
        GameCanvas.inputKey[k.code] = false;
        // The key's logical centre times 2 turns it back into window pixels, the inverse of the
        // 0.5 scale.
        int x = Math.round((k.x + k.width / 2) * 2), y = Math.round((k.y + k.height / 2) * 2);
        c.touchDown(x, y, 0, 0);
        assertTrue(GameCanvas.inputKey[k.code] && GameCanvas.keyHold[k.code]);
        assertFalse(GameCanvas.onClick);
        // The key press leaves xTouch at the 100 of the earlier click.
        assertEquals(100, GameCanvas.xTouch);
        c.touchUp(x, y, 0, 0);
        assertFalse(GameCanvas.keyHold[k.code]);
        // scale is static, so it is put back or later tests would see halved touches.
        GameCanvas.scale = 1f;
    }

    @Test
    public void thePromptTakesTypedTextUpToItsLimitAndBackspace() {
        GameCanvas c = GameCanvas.init(432, 960);
        TouchBar b = GameCanvas.fromInput.board;
        b.setLimit(3);
        GameCanvas.inputSystem = GameCanvas.fromInput;
        // The newline adds nothing and the limit of 3 turns away the final 'c'.
        for (char ch : "đa\nbc".toCharArray()) c.keyTyped(ch);
        assertEquals("đab", b.text());
        c.keyTyped('\b');
        assertEquals("đa", b.text());
        GameCanvas.inputKey[2] = false;
        // While the prompt has input, a number key does not reach inputKey.
        c.keyDown(Input.Keys.NUM_2);
        assertFalse(GameCanvas.inputKey[2]);
        GameCanvas.inputSystem = null;
    }
}
