/*
 * Holds a sub-group's id and its items, in the order the server sent them.
 */
package game;

import java.util.Vector;

/** A sub-group of the item catalog with its items. */
public final class ItemSubGroup {
    public byte id;
    /** Item entries. */
    public Vector items = new Vector();
}
