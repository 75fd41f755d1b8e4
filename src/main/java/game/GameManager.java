/*
 * A singleton that turns game actions into command packets and dispatches the server's replies by
 * command byte. request writes each argument by its runtime type after the command, and send
 * passes the packet to NetSender and closes it, showing a connection dialog if anything fails.
 * handle is the single entry for replies: the login reply fills the player's info and the server
 * settings, and the others are forwarded to the room list, room state, shop, upgrades, link
 * opening or the match.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import tuat.Net;
import tuat.ServerState;

/** The game's requests to the server and the handlers of its replies. */
public final class GameManager {
    static final byte LOGIN = 1, SHOP = 11, BUY = 12, UPGRADE = 13, LINK = 14, LOGOUT = 15, MONEY = 16;
    private static GameManager instance;

    public static GameManager getInstance() {
        if (instance == null) instance = new GameManager();
        return instance;
    }

    private boolean send(Packet p) {
        try {
            NetSender.getInstance().send(p);
            // The packet is closed only after a successful send.
            p.close();
            return true;
        } catch (Exception e) {
            System.out.println("[net] send failed: " + e);
            GameCanvas.sendDialog("Không kết nối được máy chủ.");
            return false;
        }
    }

    // Rooms: 2 list, 3 join (answered by the room state), 4 leave, 5 ready/seat, 6 start, 7 chat, 8 tournament slot.
    static final byte ROOMS = 2, JOIN = 3, LEAVE = 4, READY = 5, START = 6, CHAT = 7, REGISTER = 8;
    private int tournamentId;

    /** Sends cmd with args written as int, byte, boolean or UTF by their types. */
    private boolean request(byte cmd, Object... args) {
        Packet p = new Packet(cmd);
        try {
            for (Object a : args) {
                // The argument order is the wire order. An int where the server expects a byte
                // would write four bytes, which is why callers cast to byte; any argument that is
                // not an Integer, Byte or Boolean is cast to String.
                if (a instanceof Integer) p.writer().writeInt((Integer) a);
                else if (a instanceof Byte) p.writer().writeByte((Byte) a);
                else if (a instanceof Boolean) p.writer().writeBoolean((Boolean) a);
                else p.writer().writeUTF((String) a);
            }
        } catch (IOException e) {
            // A write failure drops the request without showing a dialog.
            return false;
        }
        return send(p);
    }

    public void rooms() {
        request(ROOMS);
    }

    public void join(int roomId) {
        request(JOIN, roomId);
    }

    /** Leaves the room; the player is out at once unless the request could not be sent. */
    public void leave() {
        if (request(LEAVE)) PlayerState.current = null;
    }

    /** op 0 toggles ready, 1 sits down or stands up. */
    public void ready(int op) {
        request(READY, (byte) op);
    }

    public void start() {
        request(START);
    }

    /** Chat to the room (to "") or to one player by name. */
    public void chat(String to, String text) {
        request(CHAT, to, text);
    }

    public void setTournamentId(int id) {
        tournamentId = id;
    }

    /** Registers (join) or withdraws the selected slot of the current room's tournament. */
    public void sendRegister(boolean join) {
        // Sends the id from setTournamentId (0 until it is called), the join flag and the selected
        // slot as one byte.
        request(REGISTER, tournamentId, join, (byte) PlayerState.getSelectedIndex(PlayerState.current));
    }

    /** Logs in with the name from the army.name setting. */
    public void login() {
        request(LOGIN, System.getProperty("army.name", "Tuat"));
    }

    /** Asks for the shop's offers. */
    public void shopList() {
        request(SHOP);
    }

    /** Buys quantity of an offer, paid in coins (currency 0) or gems (1). */
    public void buy(int itemId, int currency, int quantity) {
        // Written as an int, a byte and an int, in that order.
        request(BUY, itemId, (byte) currency, quantity);
    }

    /** Asks to raise the upgrade from level (counted from Upgrades.base); kind is the second byte. */
    public void upgrade(byte level, byte kind) {
        request(UPGRADE, level, kind);
    }

    public void logout() {
        request(LOGOUT);
    }

    /** Handles one server reply on the game's thread. */
    static void handle(byte cmd, DataInputStream in) throws IOException {
        if (cmd == LOGIN) {
            // The login reply is read in a fixed order: id, name, money as a long, gold as an int,
            // then the three server ints.
            TerrainMidlet.Info me = new TerrainMidlet.Info();
            me.userId = in.readInt();
            me.name = in.readUTF();
            me.money = in.readLong();
            me.gold = in.readInt();
            ServerState.clientFlags = in.readInt();
            ServerState.speedCap = in.readInt();
            ServerState.netNoDelay = in.readInt();
            TerrainMidlet.myInfo = me;
            // Net is constructed only after the server settings are stored.
            new Net();
            System.out.println("[login] " + me.name + " id=" + me.userId + " money=" + me.money + " gold=" + me.gold
                    + " flags=" + ServerState.clientFlags + " speedCap=" + ServerState.speedCap + " noDelay=" + ServerState.netNoDelay);
            // The main menu is shown again only if it is still the current screen, so a screen
            // opened in the meantime is not replaced.
            if (Game.mainMenu != null && GameCanvas.cScreen == Game.mainMenu) Game.mainMenu.show();
        } else if (cmd == ROOMS) {
            RoomList.read(in);
        } else if (cmd == JOIN || cmd == CHAT || cmd == REGISTER) {
            PlayerState.handle(cmd, in);
        } else if (cmd == SHOP) {
            BidPanel.read(in);
        } else if (cmd == BUY) {
            GameCanvas.sendDialog(in.readUTF());
        } else if (cmd == UPGRADE) {
            Upgrades.read(in);
        } else if (cmd == LINK) {
            new OpenUrlAction(in.readByte(), in.readUTF()).execute();
        } else if (cmd == MONEY && TerrainMidlet.myInfo != null) {
            TerrainMidlet.myInfo.money = in.readLong();
            TerrainMidlet.myInfo.gold = in.readInt();
        } else if (cmd == Match.START || cmd == Match.MOVE || cmd == Match.FIRE || cmd == Match.CATALOG || cmd == Match.LEAVE) {
            Match.handle(cmd, in);
        }
    }
}
