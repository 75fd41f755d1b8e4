/*
 * A plain holder that PlayerState.readSlots fills from the server, one per slot.
 */
package game;

/** A tournament registration slot of the room: free, or registered by the player ownerId. */
public class ItemSlot {
    public boolean registered;
    public int ownerId;
    /** The registered player's name. */
    String name = "";

    public ItemSlot() {
    }
}
