package game;

import java.util.Vector;

/** A room of the server's list, and the list it came from. */
final class Room {
    int id, seated, seats, fee;
    String name;
    boolean tournament;
    /** The names of the players in the room. */
    final Vector players = new Vector();
    RoomList parent;
}
