package game;

import java.io.DataInputStream;
import java.io.IOException;

import tuat.Net;
import tuat.StatB2;

/** The game's requests to the server and the handlers of its replies. */
public final class GameManager {
    static final byte LOGIN = 1;
    private static GameManager instance;

    public static GameManager getInstance() {
        if (instance == null) instance = new GameManager();
        return instance;
    }

    private void send(Packet p) {
        try {
            NetSender.getInstance().send(p);
            p.close();
        } catch (Exception e) {
            System.out.println("[net] send failed: " + e);
            GameCanvas.sendDialog("Không kết nối được máy chủ.");
        }
    }

    /** Logs in with the name from the army.name setting. */
    public void login() {
        try {
            Packet p = new Packet(LOGIN);
            p.writer().writeUTF(System.getProperty("army.name", "Tuat"));
            send(p);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Handles one server reply on the game's thread. */
    static void handle(byte cmd, DataInputStream in) throws IOException {
        if (cmd == LOGIN) {
            TerrainMidlet.Info me = new TerrainMidlet.Info();
            me.userId = in.readInt();
            me.name = in.readUTF();
            me.money = in.readLong();
            me.gold = in.readInt();
            StatB2.clientFlags = in.readInt();
            StatB2.speedCap = in.readInt();
            StatB2.netNoDelay = in.readInt();
            TerrainMidlet.myInfo = me;
            new Net();
            System.out.println("[login] " + me.name + " id=" + me.userId + " money=" + me.money + " gold=" + me.gold
                    + " flags=" + StatB2.clientFlags + " speedCap=" + StatB2.speedCap + " noDelay=" + StatB2.netNoDelay);
            if (GameCanvas.cScreen == Game.mainMenu) Game.mainMenu.show();
        }
    }
}
