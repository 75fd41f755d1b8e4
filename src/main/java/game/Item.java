/*
 * Describes a catalog item and draws it as one animated layer cut from its group's sheet.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One item of the catalog; worn, it is one layer drawn on a player. */
public final class Item {
    public byte groupId, typeId;
    public int id;
    public int offsetX, offsetY;
    public int attack, defense, luck, agility, vitality, stamina;
    public int price, iconId, expireDays, frameCount;
    public String name, description;

    /** Draws this layer from its group's sheet (10 frames stacked), bottom-centre at x, y. */
    public void paint(Graphics g, int transform, int frame, int x, int y) {
        Image sheet = ImageBank.itemSheets[groupId];
        // Each frame is a tenth of the sheet, so a 400-pixel sheet gives 40-pixel frames.
        int h = sheet.getHeight() / 10;
        // The frame wraps at the item's own count, so frame 7 with frameCount 4 shows frame 3; a
        // count of 0 always shows the first frame.
        int f = frameCount > 0 ? frame % frameCount : 0;
        // Mirroring negates the x offset so the layer stays on the same side of the flipped body.
        int dx = transform == Graphics.TRANS_MIRROR ? -offsetX : offsetX;
        g.drawRegion(sheet, 0, f * h, sheet.getWidth(), h, transform, x + dx, y + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** The level RankDraw.drawBase gets for a layer: the item's type, 0 for an empty slot. */
    public static int typeOf(Item it) {
        return it == null ? 0 : it.typeId;
    }
}
