/*
 * Holds one match player's identity, position, facing and walk frame, and draws it as its
 * ItemSlots layers with the name and rank icons; Match fills these fields from the server. When a
 * layer paints, the static sheets are picked by Item.groupId. walk cycles frame through the same
 * ten frames that each sheet holds.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

/** A player of the match, drawn with its equipment; the static part holds the item sheets and the force presets. */
public class ImageBank {
    /** The item groups' sheets, 10 frames stacked vertically; loaded by the battle screen. */
    public static Image[] itemSheets = new Image[5];
    /** The "Lực bắn" presets: the shot's force, and the second force of types 6 and 8. */
    public static int force1 = 30, force2 = 5;

    public int userId;
    public String name;
    /** Position of the feet in the world. */
    public int x, y;
    public byte type;
    /** Rank value for the badge (ServerState.tier). */
    public int rank;
    /** The player's clan, 0 for none. */
    int clan;
    public ItemSlots look;
    boolean left;
    int frame;

    public void draw(Graphics g) {
        // Facing left mirrors every layer, and Item.paint also flips each layer's x offset to
        // match.
        look.paint(g, left ? Graphics.TRANS_MIRROR : 0, frame, x, y);
        Fonts.small.drawString(g, name, x, y + RankDraw.nameOff(type), 2);
        // The clan icon is passed only for a nonzero clan, and the last argument carries the same
        // test.
        RankDraw.iconsMatch(g, rank, x, y, type, clan != 0 ? PlayerState.clanIcon : null, clan != 0);
    }

    /** One walking step, paced by GdxBatch.move: a pixel right or left, onto the ground there. */
    public void walk(boolean right) {
        // Facing changes even when a wall then blocks the step.
        left = !right;
        // The step is clamped to the world, so at x 0 a left step keeps nx at 0: the player stays
        // put but still animates.
        int nx = Math.max(0, Math.min(ConfigPanel.worldW - 1, x + (right ? 1 : -1)));
        int ny = ConfigPanel.ground(nx, y - ConfigPanel.CLIMB);
        // higher than a step: a wall
        if (ny < y - ConfigPanel.CLIMB) return;
        x = nx;
        y = ny;
        // Ten frames, matching the sheets: frame 9 wraps to 0.
        frame = (frame + 1) % 10;
    }
}
