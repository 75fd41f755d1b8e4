/*
 * Decodes the server's match messages into static state shared with the rest of the game. The
 * catalog goes to ItemSlots. The match start sets the world size, bricks and players, then starts
 * GraphicConfig. Later messages move players, play shots or drop leavers. players and
 * GraphicConfig.myIndex together pick out the own player. end clears this state and runs before a
 * new match replaces it. send writes outgoing messages as a run of shorts.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The match being played or watched, and its messages. From the server: 20 the item catalog, 6 the
 * match start, 9 a player's move and facing, 10 a shot's facing and landing points, 21 a player left
 * the match. To the server: 9 the own move (x, y, facing left 1 or 0), 10 a shot (angle, force1,
 * force2, facing), 21 leave.
 */
public final class Match {
    static final byte START = 6, MOVE = 9, FIRE = 10, CATALOG = 20, LEAVE = 21;
    /** The players, by index; null outside a match, a null entry for one who left. */
    public static ImageBank[] players;
    /** The player only watches. */
    public static boolean spec;
    /** Water height in steps of 8 pixels above the bottom of the world. */
    static byte water;

    private Match() {
    }

    /** The own player; null for a spectator or outside a match. */
    static ImageBank me() {
        ImageBank[] a = players;
        int i = GraphicConfig.myIndex;
        // An index that does not fit the array, or spectating, gives null rather than an
        // exception.
        return a == null || spec || i < 0 || i >= a.length ? null : a[i];
    }

    static ImageBank find(int userId) {
        for (int i = 0; players != null && i < players.length; i++) {
            if (players[i] != null && players[i].userId == userId) return players[i];
        }
        return null;
    }

    /** Sends cmd with the values as shorts. */
    static void send(byte cmd, int... values) {
        try {
            Packet p = new Packet(cmd);
            // writeShort keeps only the low 16 bits, so values must fit -32768..32767 to arrive
            // unchanged.
            for (int i = 0; i < values.length; i++) p.writer().writeShort(values[i]);
            NetSender.getInstance().send(p);
            p.close();
        } catch (IOException e) {
            // A failed send is only logged; the caller is not told.
            System.out.println("[net] send failed: " + e);
        }
    }

    static void handle(byte cmd, DataInputStream in) throws IOException {
        if (cmd == CATALOG) {
            Vector groups = new Vector();
            // Counts are read as signed values, so a count of 0 or below yields an empty level.
            for (int g = in.readByte(); g > 0; g--) {
                ItemGroup group = new ItemGroup();
                group.id = in.readByte();
                for (int s = in.readByte(); s > 0; s--) {
                    ItemSubGroup sub = new ItemSubGroup();
                    sub.id = in.readByte();
                    // Items take the group's id, which Item.paint uses to pick the sheet.
                    for (int i = in.readShort(); i > 0; i--) sub.items.addElement(readItem(in, group.id));
                    group.subGroups.addElement(sub);
                }
                groups.addElement(group);
            }
            ItemSlots.setGlassList(groups);
        } else if (cmd == START) {
            // The previous match's bricks are disposed before the new terrain arrives.
            end();
            GraphicConfig.myIndex = in.readByte();
            spec = in.readBoolean();
            GraphicConfig.blindMode = in.readBoolean();
            // The world size and bricks must be set before the players, because each player's y is
            // placed on the ground searched from the top.
            ConfigPanel.worldW = in.readShort();
            ConfigPanel.worldH = in.readShort();
            water = in.readByte();
            Vector bricks = new Vector();
            for (int n = in.readShort(); n > 0; n--) {
                bricks.addElement(new SoundConfig(in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readInt()));
            }
            ConfigPanel.bricks = bricks;
            // players is swapped in only after every player is read, so a failed read leaves it
            // null from end().
            ImageBank[] ps = new ImageBank[in.readByte()];
            for (int i = 0; i < ps.length; i++) {
                ImageBank p = ps[i] = new ImageBank();
                p.userId = in.readInt();
                p.name = in.readUTF();
                p.x = in.readShort();
                p.y = ConfigPanel.ground(p.x, 0);
                p.type = in.readByte();
                p.rank = in.readShort();
                p.left = in.readBoolean();
                p.clan = in.readInt();
                // Five equipment rows of three shorts each become the player's look.
                short[][] rows = new short[5][3];
                for (int r = 0; r < 5; r++) {
                    for (int c = 0; c < 3; c++) rows[r][c] = in.readShort();
                }
                p.look = new ItemSlots(rows);
            }
            players = ps;
            GraphicConfig.instance.start();
        } else if (cmd == MOVE) {
            ImageBank p = find(in.readInt());
            int x = in.readShort(), y = in.readShort();
            boolean left = in.readBoolean();
            // The own player's position comes from local walking, so echoes of it are ignored.
            if (p != null && p != me()) {
                p.left = left;
                p.x = x;
                p.y = y;
            }
        } else if (cmd == FIRE) {
            ImageBank p = find(in.readInt());
            boolean left = in.readBoolean();
            // Shots from an unknown shooter are still passed on, with a null player.
            if (p != null) p.left = left;
            for (int n = in.readByte(); n > 0; n--) GraphicConfig.instance.shot(p, in.readShort(), in.readShort(), in.readByte());
        } else if (cmd == LEAVE) {
            int id = in.readInt();
            if (TerrainMidlet.myInfo != null && id == TerrainMidlet.myInfo.userId) {
                // When the player who left is the own player, the match ends here and the room
                // screen comes back.
                end();
                Lobby.roomScreen.show();
            } else {
                for (int i = 0; players != null && i < players.length; i++) {
                    // Leavers become null rather than being removed, so the other players keep
                    // their indexes, myIndex included.
                    if (players[i] != null && players[i].userId == id) players[i] = null;
                }
            }
        }
    }

    static Item readItem(DataInputStream in, byte group) throws IOException {
        // Only the id, type, offsets and frame count are read; stats, price and names stay at
        // their defaults.
        Item it = new Item();
        it.groupId = group;
        it.id = in.readShort();
        it.typeId = in.readByte();
        it.offsetX = in.readByte();
        it.offsetY = in.readByte();
        it.frameCount = in.readByte();
        return it;
    }

    /** Ends the match on this side: the players and the terrain go. */
    static void end() {
        players = null;
        spec = false;
        Vector b = ConfigPanel.bricks;
        // bricks is detached before disposal, so other code sees null rather than bricks being
        // disposed.
        ConfigPanel.bricks = null;
        for (int i = 0; b != null && i < b.size(); i++) ((SoundConfig) b.elementAt(i)).dispose();
    }
}
