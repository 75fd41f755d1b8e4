/*
 * Checks three pieces of the battle overlay. Holes that arrive as -45 2 batches are cut into a
 * brick's pixels only after the brick has an image and 600 ms have passed since t, and a list
 * older than 15 s is dropped without cutting. Blind mode draws only the player's own figure over a
 * cover unless the player is watching. tier maps points 1..9000 to ranks 0..8. The tests set
 * static fields such as ConfigPanel.bricks, Match.players and the GraphicConfig flags, so each
 * test sets the ones it reads before using them.
 */
package tuat;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxNativesLoader;

import game.ConfigPanel;
import game.GraphicConfig;
import game.ImageBank;
import game.Match;
import game.SoundConfig;

import java.io.*;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BattleOverlayTest {
    /**
     * Writes one -45 2 batch in the layout ArmyServer.watch sends: op 2, a short count of 1, the
     * hole's short x and y, kind 0 (radius 14 by the server's rule), then the more flag, which is
     * nonzero while further batches follow.
     */
    static void holes(int x, int y, int more) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[]{2, 0, 1});
        d.writeShort(x);
        d.writeShort(y);
        d.write(new byte[]{0, (byte) more});
        DauGiaiUI.handle(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    }

    /**
     * A pixel counts as cut when the low byte of its packed value is 0.
     */
    static boolean cleared(SoundConfig b, int x, int y) {
        return (b.pixels.getPixel(x, y) & 0xFF) == 0;
    }

    @Test
    public void holesWaitForSteadyBricksAndStaleListsAreDropped() throws Exception {
        // Loads the libGDX native libraries so the brick's pixel buffer can be created without a
        // running application.
        GdxNativesLoader.load();
        SoundConfig b = new SoundConfig(0, 0, 100, 100, 0xFFFFFF);
        ConfigPanel.bricks = new Vector();
        ConfigPanel.bricks.addElement(b);
        holes(20, 20, 1);
        long t = DauGiaiUI.holesAt;
        DauGiaiUI.carve(t + 700);
        holes(50, 50, 0);
        DauGiaiUI.carve(t);
        assertFalse(cleared(b, 50, 50));
        // Gives the brick an image through Image's private Texture constructor, with no texture
        // behind it; until this point carving leaves the brick untouched.
        java.lang.reflect.Constructor<Image> c = Image.class.getDeclaredConstructor(Texture.class);
        c.setAccessible(true);
        b.image = c.newInstance((Texture) null);
        DauGiaiUI.carve(t);
        // One millisecond short of t + 600, nothing is cut yet.
        DauGiaiUI.carve(t + 599);
        assertFalse(cleared(b, 50, 50));
        DauGiaiUI.carve(t + 600);
        // At t + 600 both queued batches are cut together, the queue empties, and midAt records
        // that carve time.
        assertTrue(cleared(b, 50, 50) && cleared(b, 20, 20) && DauGiaiUI.holes.isEmpty());
        assertEquals(t + 600, DauGiaiUI.midAt);
        holes(80, 80, 0);
        // A list carved 15001 ms after its arrival is discarded, and the brick keeps its pixel.
        DauGiaiUI.carve(DauGiaiUI.holesAt + 15001);
        assertTrue(DauGiaiUI.holes.isEmpty());
        assertFalse(cleared(b, 80, 80));
    }

    @Test
    public void blindModeDrawsOnlyTheOwnPlayerOverACover() {
        final int[] drawn = new int[3];
        ImageBank me = new ImageBank() {
            public void draw(Graphics g) {
                drawn[0]++;
            }
        }, other = new ImageBank() {
            public void draw(Graphics g) {
                drawn[1]++;
            }
        };
        Graphics g = new Graphics(null, 10, 10) {
            public void fillRect(int x, int y, int w, int h) {
                drawn[2]++;
            }
        };
        Match.players = new ImageBank[]{me, other};
        GraphicConfig.myIndex = 0;
        GraphicConfig.blindMode = true;
        Match.spec = false;
        // drawn counts the own figure, the other figure and cover fills; while not watching, the
        // other player draws nothing and the own player draws once over one cover.
        DauGiaiUI.blindPlayer(other, g);
        assertArrayEquals(new int[]{0, 0, 0}, drawn);
        DauGiaiUI.blindPlayer(me, g);
        assertArrayEquals(new int[]{1, 0, 1}, drawn);
        Match.spec = true;
        DauGiaiUI.blindPlayer(other, g);
        assertArrayEquals(new int[]{1, 1, 1}, drawn);
    }

    @Test
    public void tierIsAThousandARankFrom1To9000() {
        int[] p = {0, 1, 1000, 1001, 9000, 9001};
        int[] t = {-1, 0, 0, 1, 8, -1};
        for (int i = 0; i < p.length; i++) assertEquals(t[i], ServerState.tier(p[i]));
    }
}
