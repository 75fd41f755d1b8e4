/*
 * A plain record filled by RoomList.read, which always sets parent to RoomList.instance; players
 * carries only a size.
 */
package game;

import java.util.Vector;

/** A room of the server's list, and the list it came from. */
final class Room {
    int id, seated, seats, fee;
    String name;
    boolean tournament;
    /** One (empty) entry per player in the room: the list only gives their count. */
    final Vector players = new Vector();
    RoomList parent;
}
