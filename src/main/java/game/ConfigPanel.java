/*
 * Holds the match terrain as static state shared with the battle screen. The bricks are
 * SoundConfig pieces placed in world pixels: cut carves a round hole into every piece that the
 * hole's bounding square overlaps, and ground finds where a walker stands by scanning the bricks
 * that cover its column.
 */
package game;

import java.util.Vector;

/** The terrain of the match: its bricks, its size, the holes cut in it, and its drawing options. */
public class ConfigPanel {
    /** High graphics: the terrain is drawn with its shading. */
    static boolean shaded;
    /** The match's bricks (SoundConfig), null outside a match. */
    public static Vector bricks;
    /** The size of the match's world in pixels. */
    public static int worldW, worldH;
    /** How far a walking player climbs up a step. */
    static final int CLIMB = 6;

    /** Applies the high graphic level to the terrain and the effects. */
    public static void apply() {
        shaded = GraphicConfig.graphicLevel == 2;
        GraphicConfig.effects.reload();
    }

    /** The radius of a hole of the given kind. */
    static int radius(int kind) {
        // Kind 0 gives a radius of 14 and kind 2 gives 26.
        return 14 + 6 * kind;
    }

    /** Cuts a round hole of the kind's size centred at x, y (world pixels) out of every brick it touches. */
    public static void cut(int x, int y, byte kind) {
        int r = radius(kind);
        for (int i = 0; bricks != null && i < bricks.size(); i++) {
            SoundConfig b = (SoundConfig) bricks.elementAt(i);
            // The overlap test uses the hole's bounding square, and the centre is handed over in
            // the brick's own coordinates.
            if (x + r >= b.x && x - r < b.x + b.w && y + r >= b.y && y - r < b.y + b.h) b.cut(x - b.x, y - b.y, r);
        }
    }

    /**
     * Where a player at column x whose feet are at y stands: the first solid pixel from CLIMB above
     * y downwards, or the bottom of the world when there is none.
     */
    static int ground(int x, int y) {
        // When no brick has a solid pixel at or below the scan start, the player is put on the
        // bottom edge of the world.
        int best = worldH;
        for (int i = 0; bricks != null && i < bricks.size(); i++) {
            SoundConfig b = (SoundConfig) bricks.elementAt(i);
            if (x < b.x || x >= b.x + b.w) continue;
            // The scan starts CLIMB above the feet, so steps up to 6 pixels are climbed, and it
            // stops at the best row found so far, so the topmost hit across overlapping bricks
            // wins. For example, with the feet at 100 and solid pixels from 97 down, it returns
            // 97.
            for (int row = Math.max(b.y, y - CLIMB); row < Math.min(best, b.y + b.h); row++) {
                if (b.solid(x - b.x, row - b.y)) {
                    best = row;
                    break;
                }
            }
        }
        return best;
    }
}
