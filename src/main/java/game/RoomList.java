/*
 * Shows the server's room list on a single shared screen. show asks GameManager for the list
 * before the screen becomes current, and read later refills rooms from the answer. update moves
 * the selection by keys or taps. select clears pending, installs a fresh PlayerState and runs
 * StartRoomAction, then sends join only if that action set pending.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The server's rooms, chosen with 2/8 and 5 or a tap; a room is entered through StartRoomAction. */
final class RoomList extends Screen {
    static final RoomList instance = new RoomList();
    /**
     * TOP is the y of the first row and ROW is the row pitch. paint and the tap test in update use
     * the same pair, and rows are drawn ROW - 6 high to leave a gap.
     */
    static final int TOP = 60, ROW = 48;
    final Vector rooms = new Vector();
    int index;
    /** Set by StartRoomAction when the chosen room may be entered. */
    boolean pending;

    private RoomList() {
        leftCmd = new MenuItem("Làm mới", () -> GameManager.getInstance().rooms());
        centerCmd = new MenuItem("Vào", () -> select(index));
        rightCmd = new MenuItem("Quay lại", () -> Game.mainMenu.show());
    }

    @Override
    public void show() {
        GameManager.getInstance().rooms();
        super.show();
    }

    /** The list (cmd 2): per room its id, name, seated count, seats, tournament flag, fee and player count. */
    static void read(DataInputStream in) throws IOException {
        Vector v = instance.rooms;
        v.removeAllElements();
        // The count is a signed byte, so there are at most 127 rooms; a count of zero or below
        // leaves the list empty.
        for (int n = in.readByte(); n > 0; n--) {
            Room r = new Room();
            r.parent = instance;
            r.id = in.readInt();
            r.name = in.readUTF();
            r.seated = in.readByte();
            r.seats = in.readByte();
            r.tournament = in.readBoolean();
            r.fee = in.readInt();
            r.players.setSize(in.readByte());
            v.addElement(r);
        }
        // Keeps the selection valid when the new list is shorter; for example, index 4 with three
        // rooms becomes 0.
        if (instance.index >= v.size()) instance.index = 0;
    }

    void select(int i) {
        if (i >= rooms.size()) return;
        Room r = (Room) rooms.elementAt(i);
        pending = false;
        Lobby.roomScreen = new PlayerState();
        new StartRoomAction(r).execute();
        if (pending) GameManager.getInstance().join(r.id);
    }

    @Override
    public void update() {
        int n = rooms.size();
        if (n > 0) {
            index = Screen.moveIndex(index, n);
            // The yTouch >= TOP check is needed because division truncates toward zero. With TOP
            // 60 and ROW 48 a tap at y 130 gives row 1, but a tap at y 30 would give row 0.
            int i = (GameCanvas.yTouch - TOP) / ROW;
            if (GameCanvas.onClick && GameCanvas.yTouch >= TOP && i < n) {
                GameCanvas.onClick = false;
                index = i;
                select(i);
            }
        }
        super.update();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        int w = GameCanvas.width;
        Fonts.large.drawString(g, "PHÒNG CHƠI", w >> 1, 20, 2);
        if (rooms.isEmpty()) Fonts.normal.drawString(g, "Đang tải danh sách phòng...", w >> 1, TOP + 10, 2);
        for (int i = 0; i < rooms.size(); i++) {
            Room r = (Room) rooms.elementAt(i);
            int y = TOP + i * ROW;
            Screen.drawRow(g, 20, y, w - 40, ROW - 6, i == index);
            Fonts.normal.drawString(g, r.name, 30, y + 4, 0);
            Fonts.normal.drawString(g, r.seated + "/" + r.seats + " ghế", w - 30, y + 4, 1);
            Fonts.small.drawString(g, (r.tournament ? "Giải đấu - phí " + r.fee + " xu - " : "")
                    + r.players.size() + " người trong phòng", 30, y + 23, 0);
        }
        super.paint(g);
    }
}
