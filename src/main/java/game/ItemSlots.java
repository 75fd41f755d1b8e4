/*
 * Holds the five items one character wears and resolves item definitions from a shared static
 * catalogue of groups, subgroups and items. setGlassList must run before any lookup, because
 * findGroup reads glassList without a null check. The constructor turns five (group, subgroup, id)
 * rows into field-by-field copies of the matching catalogue items, so edits to a slot do not touch
 * the catalogue. paint layers slots 0 and 4, then a frame of slot 0's group sheet, then slots 1 to
 * 3.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public final class ItemSlots
{
    public static Image[] itemImages0;
    public static Image[] itemImages1;
    public static Vector glassList;
    /**
     * Five entries; any entry is null when its catalogue lookup found nothing.
     */
    public Item[] slots;

    static {
        // Ten entries in each array.
        itemImages0 = new Image[10];
        itemImages1 = new Image[10];
    }

    /**
     * data needs at least five rows of at least three values; the first two are narrowed to byte
     * and the third widened to long, so a row {3, 2, 15} looks up item 15 in subgroup 2 of group
     * 3.
     */
    public ItemSlots(short[][] data) {
        this.slots = new Item[5];
        this.slots[0] = copyItem((byte) data[0][0], (byte) data[0][1], data[0][2]);
        this.slots[1] = copyItem((byte) data[1][0], (byte) data[1][1], data[1][2]);
        this.slots[2] = copyItem((byte) data[2][0], (byte) data[2][1], data[2][2]);
        this.slots[3] = copyItem((byte) data[3][0], (byte) data[3][1], data[3][2]);
        this.slots[4] = copyItem((byte) data[4][0], (byte) data[4][1], data[4][2]);
    }

    public static void setGlassList(Vector list) {
        ItemSlots.glassList = list;
    }

    /**
     * Returns a new Item with every listed field copied from the catalogue entry, or null when no
     * entry matches.
     */
    public static Item copyItem(byte groupId, byte subGroupId, long itemId) {
        Item copy = new Item();
        Item source = findItem(groupId, subGroupId, itemId);

        if (source != null) {
            copy.groupId = source.groupId;
            copy.typeId = source.typeId;
            copy.id = source.id;
            copy.offsetY = source.offsetY;
            copy.offsetX = source.offsetX;
            copy.attack = source.attack;
            copy.defense = source.defense;
            copy.luck = source.luck;
            copy.agility = source.agility;
            copy.vitality = source.vitality;
            copy.stamina = source.stamina;
            copy.price = source.price;
            copy.iconId = source.iconId;
            copy.name = source.name;
            copy.description = source.description;
            copy.expireDays = source.expireDays;
            copy.frameCount = source.frameCount;
            return copy;
        } else {
            return null;
        }
    }

    public static ItemGroup findGroup(byte groupId) {
        // Linear scan that skips null elements; the first group whose id matches wins.
        for (int i = 0; i < ItemSlots.glassList.size(); i++) {
            ItemGroup group = (ItemGroup)ItemSlots.glassList.elementAt(i);

            if (group != null && group.id == groupId) {
                return group;
            }
        }

        return null;
    }

    public static Item findItem(byte groupId, byte subGroupId, long itemId) {
        ItemGroup group;
        if ((group = findGroup(groupId)) == null)
            return null;
        for (int i = 0; i < group.subGroups.size(); i++) {
            Item item;

            ItemSubGroup subGroup;
            if ((subGroup = (ItemSubGroup)group.subGroups.elementAt(i)) != null && subGroup.id == subGroupId) {
                for (int j = 0; j < subGroup.items.size(); ) {
                    if ((item = (Item)subGroup.items.elementAt(j)) != null && item.id == itemId) {
                        // Writes the group id into the catalogue item itself, so the copy made in
                        // copyItem carries it.
                        item.groupId = groupId;
                        return item;
                    }

                    j++;
                }
            }
        }

        return null;
    }

    /**
     * Slots 0 and 4 go under the base sheet, and slots 1 to 3 go over it.
     */
    public final void paint(Graphics g, int transform, int frame, int x, int y) {
        try {
            if (this.slots[0] != null)
                this.slots[0].paint(g, transform, frame, x, y);
            if (this.slots[4] != null)
                this.slots[4].paint(g, transform, frame, x, y);
            // The sheet holds 10 frames stacked vertically.
            Image sheet = ImageBank.itemSheets[this.slots[0].groupId];
            int width = sheet.getWidth();
            // For a 40 by 500 sheet, frameHeight is 50, so frame 3 is cut from y 150.
            int frameHeight = sheet.getHeight() / 10;
            // If slot 0 is null, reading its groupId throws and the empty catch skips the
            // remaining layers.
            RankDraw.drawBase(g, sheet, 0, frame * frameHeight, width, frameHeight, transform, x, y, 33, this.slots[0].groupId, this.slots[2], Item.typeOf(this.slots[1]));

            if (this.slots[1] != null)
                this.slots[1].paint(g, transform, frame, x, y);
            if (this.slots[2] != null)
                this.slots[2].paint(g, transform, frame, x, y);
            if (this.slots[3] != null)
                this.slots[3].paint(g, transform, frame, x, y);
        } catch (Exception e) {
        }
    }
}
