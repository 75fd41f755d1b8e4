/*
 * Holds one catalog group's id and the sub-groups read from the catalog message.
 */
package game;

import java.util.Vector;

/** A group of the item catalog (body, hat, glasses, weapon, back) with its sub-groups. */
public final class ItemGroup {
    public byte id;
    /** ItemSubGroup entries. */
    public Vector subGroups = new Vector();
}
