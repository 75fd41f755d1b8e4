/*
 * Runs the room screen from the room messages. handle rebuilds the seated and watching players,
 * the tournament data and the slots; commands then rebuilds the ready, start and seat items from
 * the own entry. current is the room shown last and is where handle writes, so messages that
 * arrive with no room shown are dropped. update and paint lay out four seat boxes in two columns
 * with the slot rows below them, and a touch or key 5 on a slot goes to StartAction. Chat lines
 * appear as bubbles over the sender's seat.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.DauGiaiUI;
import tuat.RankDraw;

/**
 * The room the player is in: its players by seat, the ready/start/seat commands, chat, and in a
 * tournament room the registration slots. The server's room messages (cmds 3, 7, 8) land here.
 */
public class PlayerState extends Screen {
    /** The ground strip drawn under the menu screens, 32 pixels wide. */
    public static Image groundTile;
    /** The room the player is in, null outside. */
    public static PlayerState current;
    /** Drawn beside the name of a player in a clan, in the room and in the match. */
    static Image clanIcon;

    static {
        // A missing image leaves its field null; the exception is swallowed.
        try {
            groundTile = Image.createImage("/ground.png");
            clanIcon = Image.createImage("/clan.png");
        } catch (Exception e) {
        }
    }

    /**
     * Seat rows are BOX pixels apart starting at TOP; slot rows are ROW pixels apart below the
     * seats.
     */
    static final int SEATS = 4, TOP = 140, BOX = 78, ROW = 30;

    static final class Player {
        int id, seat, rank, clan;
        String name;
        boolean ready;
    }

    String name;
    public int ownerId;
    /** The player's own seat, -1 unseated. */
    public int seat = -1;
    final Vector players = new Vector();
    boolean tournament;
    /**
     * selected is the highlighted slot; cooldown counts down by one each update until it reaches
     * 0.
     */
    int fee, tournamentId, selected, cooldown;
    /** The tournament slots (ItemSlot). */
    final Vector entries = new Vector();
    public MenuItem mainCmd, readyCmd, startCmd, defaultCmd, seatCmd;

    public PlayerState() {
        defaultCmd = new MenuItem("Chat", this::chat);
        leftCmd = new MenuItem("Menu", this::menu);
        rightCmd = new MenuItem("Rời phòng", new OkAction(this));
        // commands runs once here so the command items exist before the first room message.
        commands();
    }

    static int getSelectedIndex(PlayerState r) {
        return r.selected;
    }

    /** The player's own userId. */
    static int getPlayerId(PlayerState r) {
        // The room argument is not used; the id always comes from myInfo.
        return TerrainMidlet.myInfo.userId;
    }

    static int getEntryFee(PlayerState r) {
        return r.fee;
    }

    public int indexOfPlayer(int userId) {
        for (int i = 0; i < players.size(); i++) if (((Player) players.elementAt(i)).id == userId) return i;
        return -1;
    }

    /** Rebuilds the commands for the player's seat, readiness and ownership. */
    void commands() {
        // With no own entry in the list, seat becomes -1 and both labels take their unready,
        // unseated forms.
        int i = indexOfPlayer(getPlayerId(this));
        Player me = i < 0 ? null : (Player) players.elementAt(i);
        seat = me == null ? -1 : me.seat;
        readyCmd = new MenuItem(me != null && me.ready ? "Hủy sẵn sàng" : "Sẵn sàng", () -> GameManager.getInstance().ready(0));
        startCmd = new MenuItem("Bắt đầu", () -> GameManager.getInstance().start());
        seatCmd = new MenuItem(seat < 0 ? "Vào ghế" : "Rời ghế", () -> GameManager.getInstance().ready(1));
        // The owner's main command starts the match; everyone else's toggles readiness.
        mainCmd = ownerId == getPlayerId(this) ? startCmd : readyCmd;
    }

    @Override
    public void show() {
        current = this;
        GameState.current = null;
        super.show();
    }

    /** The room state (cmd 3), a chat line (7) or the slots after a registration (8). */
    static void handle(byte cmd, DataInputStream in) throws IOException {
        PlayerState r = current;
        if (r == null) return;
        if (cmd == GameManager.CHAT) {
            // The sender id comes first, then the name and the text, joined as "name: text".
            r.chat(in.readInt(), in.readUTF() + ": " + in.readUTF());
            return;
        }
        if (cmd == GameManager.REGISTER) {
            // A registration message carries the new money balance, the slot list and an optional
            // notice; an empty notice shows no dialog.
            TerrainMidlet.myInfo.money = in.readLong();
            r.readSlots(in);
            String msg = in.readUTF();
            if (msg.length() > 0) GameCanvas.sendDialog(msg);
            return;
        }
        r.name = in.readUTF();
        r.ownerId = in.readInt();
        // The player list is replaced, not merged: anyone missing from the message is gone.
        r.players.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            Player p = new Player();
            p.id = in.readInt();
            p.name = in.readUTF();
            p.seat = in.readByte();
            p.ready = in.readBoolean();
            p.rank = in.readInt();
            p.clan = in.readInt();
            r.players.addElement(p);
        }
        r.tournament = in.readBoolean();
        r.fee = in.readInt();
        r.tournamentId = in.readInt();
        r.readSlots(in);
        // Commands are rebuilt last, once the own player's seat and readiness are known.
        r.commands();
    }

    void readSlots(DataInputStream in) throws IOException {
        // Slots are replaced wholesale, so a count of 0 empties them.
        entries.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            ItemSlot s = new ItemSlot();
            s.registered = in.readBoolean();
            s.ownerId = in.readInt();
            s.name = in.readUTF();
            entries.addElement(s);
        }
    }

    /** A chat line from a player of the room goes over his seat; DauGiaiUI takes the others. */
    void chat(int from, String line) {
        // DauGiaiUI may claim the line, in which case no bubble is shown.
        if (DauGiaiUI.roomChat(this, from, line)) return;
        int s = ((Player) players.elementAt(indexOfPlayer(from))).seat;
        // Seats 0 and 2 form the left column and 1 and 3 the right; s / 2 picks the row. Seat 3 at
        // width 240 gives x 125 + 52 = 177 and y 140 + 78 + 8 = 226. A watcher's line appears
        // centred below the seats.
        new Bubble().show(90, s < 0 ? GameCanvas.halfWidth : boxX(s) + boxW() / 2, s < 0 ? TOP + 2 * BOX : TOP + s / 2 * BOX + 8, line);
    }

    /** The chat prompt: "@name: text" goes to one player, in the room or not. */
    void chat() {
        GameCanvas.fromInput.setMessage("Nhập lời chat (@tên: lời nhắn để nhắn riêng)", () -> {
            // The typed text is taken first, and clean then closes the prompt.
            String t = GameCanvas.fromInput.board.text().trim(), to = "";
            GameCanvas.clean();
            int c = t.indexOf(':');
            // "@x: hi" sends "hi" to x; without a leading @ and a colon after it, to stays empty.
            if (t.startsWith("@") && c > 0) {
                to = t.substring(1, c).trim();
                t = t.substring(c + 1).trim();
            }
            // Blank lines are not sent.
            if (t.length() > 0) GameManager.getInstance().chat(to, t);
        }, GameCanvas.CLOSE, 60);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }

    void menu() {
        Vector v = new Vector();
        // Items are added in menu order; DauGiaiUI may add more before the menu opens at index 0.
        if (mainCmd != defaultCmd) v.addElement(mainCmd);
        v.addElement(seatCmd);
        v.addElement(defaultCmd);
        v.addElement(new MenuItem("Cài đặt", () -> {
            if (SettingsScreen.instance == null) SettingsScreen.instance = new SettingsScreen();
            SettingsScreen.instance.show();
        }));
        v.addElement(rightCmd);
        DauGiaiUI.roomMenu(v);
        GameCanvas.menu.open(v, 0);
    }

    static int boxW() {
        // Two columns with a 10-pixel margin and gap: width 240 gives 105-pixel boxes.
        return (GameCanvas.width - 30) / 2;
    }

    static int boxX(int seat) {
        return 10 + seat % 2 * (boxW() + 10);
    }

    static int slotTop() {
        // Slots start 48 pixels below the seat rows, leaving room for the watchers' line and the
        // slot heading.
        return TOP + 2 * BOX + 48;
    }

    @Override
    public void update() {
        DauGiaiUI.roomTick(this);
        DauGiaiUI.touchRoom();
        if (cooldown > 0) cooldown--;
        // The centre soft key follows mainCmd every frame, so it changes whenever commands
        // rebuilds it.
        centerCmd = mainCmd;
        boolean[] k = GameCanvas.inputKey;
        int n = entries.size(), i = (GameCanvas.yTouch - slotTop()) / ROW;
        if (n > 0) {
            selected = Screen.moveIndex(selected, n);
            // A tap on an unselected slot only selects it; a tap on the selected slot acts like
            // key 5. With slotTop 344 and ROW 30, a tap at y 380 is slot 1.
            if (GameCanvas.onClick && GameCanvas.yTouch >= slotTop() && i < n) {
                GameCanvas.onClick = false;
                k[5] = i == selected;
                selected = i;
            }
            if (k[5]) {
                k[5] = false;
                new StartAction(this).execute();
            }
        }
        super.update();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        int w = GameCanvas.width, bw = boxW(), me = getPlayerId(this);
        // name stays null until the first room state arrives.
        if (name == null) {
            Fonts.normal.drawString(g, "Đang vào phòng...", GameCanvas.halfWidth, GameCanvas.halfHeight, 2);
        } else {
            Fonts.large.drawString(g, name, GameCanvas.halfWidth, 8, 2);
            int o = indexOfPlayer(ownerId);
            Fonts.normal.drawString(g, "Chủ phòng: " + (o < 0 ? "-" : ((Player) players.elementAt(o)).name), 10, 40, 0);
            Fonts.normal.drawString(g, (tournament ? "Giải đấu, phí " + fee + " xu. " : "") + "Bạn có "
                    + TerrainMidlet.myInfo.money + " xu", 10, 62, 0);
            for (int s = 0; s < SEATS; s++) Screen.drawFrame(boxX(s), TOP + s / 2 * BOX, bw, BOX - 8, g);
            String watch = "";
            for (int i = 0; i < players.size(); i++) {
                Player p = (Player) players.elementAt(i);
                // Players without a seat go on a single watchers' line instead of into a box.
                if (p.seat < 0) {
                    watch += (watch.length() == 0 ? "Đứng xem: " : ", ") + p.name;
                    continue;
                }
                int x = boxX(p.seat) + bw / 2, y = TOP + p.seat / 2 * BOX + 26;
                // The own box gets a highlight outline.
                if (p.id == me) {
                    g.setColor(0xFFC94A);
                    g.drawRect(boxX(p.seat) + 2, y - 24, bw - 5, BOX - 13);
                }
                Fonts.normal.drawString(g, p.name, x, y, 2);
                RankDraw.iconsRoom(g, p.rank, x, y, p.clan != 0 ? clanIcon : null);
                Fonts.small.drawString(g, p.id == ownerId ? "Chủ phòng" : p.ready ? "Sẵn sàng" : "Chưa sẵn sàng", x, y + 22, 2);
            }
            Fonts.normal.drawString(g, watch, 10, TOP + 2 * BOX, 0);
            if (!entries.isEmpty()) {
                Fonts.small.drawString(g, "Ô đăng ký giải (5 hoặc chạm ô đang chọn: đăng ký / rút)", 10, slotTop() - 20, 0);
            }
            for (int i = 0; i < entries.size(); i++) {
                ItemSlot s = (ItemSlot) entries.elementAt(i);
                int y = slotTop() + i * ROW;
                g.setColor(i == selected ? 0xFFC94A : 0xDDE6FF);
                g.fillRect(10, y, w - 20, ROW - 4);
                g.setColor(0x3A4A7A);
                g.drawRect(10, y, w - 21, ROW - 5);
                // Slots are numbered from 1, and the own registration is marked.
                Fonts.normal.drawString(g, "Ô " + (i + 1) + ": " + (s.registered ? s.name + (s.ownerId == me ? " (bạn)" : "") : "trống"), 20, y + 5, 0);
            }
        }
        super.paint(g);
        DauGiaiUI.drawRoom(g);
    }
}
