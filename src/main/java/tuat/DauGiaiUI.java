/*
 * Holds a static overlay that server packets drive: handle decodes each queued packet into static
 * fields, which the drawing, touch, menu, chat and blind-mode hooks the game calls then read. The
 * room and battle drawing, room touch, roomTick and roomMenu hooks call poll first, so they see
 * every message that has arrived. State is bound to the room object that was current when its
 * packet was decoded (roomRef, optRef), and identity checks against PlayerState.current hide stale
 * state after a room change. Map holes arrive in chunks and are cut only after the brick list has
 * loaded and stopped changing.
 */
package tuat;

import game.ConfigPanel;
import game.Packet;
import game.Bubble;
import game.GameCanvas;
import game.Match;
import game.ItemSlot;
import game.SoundConfig;
import game.GraphicConfig;
import game.Background;
import game.PlayerState;
import game.TerrainMidlet;
import game.ImageBank;
import game.MenuItem;
import game.Fonts;
import game.NetSender;
import game.MenuAction;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static tournament overlay. Server messages queue as byte arrays in ServerState.dgQ and are applied by
 * poll before drawing or touch handling.
 */
public final class DauGiaiUI {
    /**
     * Packet command id that Act uses for its option toggle requests.
     */
    public static final byte CMD = -45;
    static boolean on;
    static int team = 1;
    static boolean spec;
    /**
     * Room that was current when the last state packet was decoded; active compares it by
     * identity.
     */
    static Object roomRef;

    private DauGiaiUI() {
    }

    /**
     * A different room object, even one for the same room, turns the overlay off until another
     * state packet arrives.
     */
    static boolean active() {
        return on && roomRef != null && roomRef == PlayerState.current;
    }

    /**
     * Blind mode never applies while Match.spec is set.
     */
    static boolean blind() {
        return GraphicConfig.blindMode && !Match.spec;
    }

    /**
     * Returns true only when the list is non-empty, every brick has an image, and the count has
     * stayed the same for at least 600 ms. A changed count restarts the wait; for example, if the
     * count changes at t=1000, the first true result comes at t=1600. A lastBricks of -1 forces
     * that restart.
     */
    static boolean bricksReady(long now) {
        Vector list = ConfigPanel.bricks;
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            SoundConfig b = (SoundConfig) list.elementAt(i);
            if (b != null && b.image == null) {
                return false;
            }
        }
        if (list.size() != lastBricks) {
            lastBricks = list.size();
            lastBrickChange = now;
            return false;
        }
        return now - lastBrickChange >= 600L;
    }

    /**
     * In blind mode every player except the local one is skipped, and the local player is drawn
     * over a fill that covers the whole screen; otherwise every player is drawn normally.
     */
    public static void blindPlayer(ImageBank p, Graphics g) {
        if (blind()) {
            ImageBank[] arr = Match.players;
            byte idx = GraphicConfig.myIndex;
            if (arr == null || idx < 0 || idx >= arr.length || arr[idx] != p) {
                return;
            }
            // cover everything drawn so far, only the own player stays visible
            g.setColor(16777215);
            g.fillRect(-20000, -20000, 60000, 60000);
        }
        p.draw(g);
    }

    /**
     * Water is skipped entirely in blind mode.
     */
    public static void blindWater(byte level, Graphics g) {
        if (!blind()) {
            Background.drawWater(level, g);
        }
    }

    /**
     * A null vector or a bad index returns one shared ItemSlot, created lazily, instead of
     * throwing.
     */
    public static Object slot(Vector v, int i) {
        if (v == null || i < 0 || i >= v.size()) {
            if (dummy == null) {
                dummy = new ItemSlot();
            }
            return dummy;
        }
        return v.elementAt(i);
    }

    /**
     * The aim guide is off when bit 0 of flags is set and the overlay is active, or when the room
     * options disabled it for the room they were received in.
     */
    public static boolean noAim() {
        if ((flags & 1) != 0 && active()) {
            return true;
        }
        return optNoAim && optRef != null && optRef == PlayerState.current;
    }

    /**
     * Inserts the settings entry at the top only for the room owner, and only when the latest
     * options packet allowed editing and belongs to the current room. Errors are swallowed, so the
     * rest of the menu still builds.
     */
    public static void roomMenu(Vector items) {
        poll();
        try {
            PlayerState r = PlayerState.current;
            if (items == null || r == null || optRef != r || !optEdit) {
                return;
            }
            if (TerrainMidlet.myInfo == null || r.ownerId != TerrainMidlet.myInfo.userId) {
                return;
            }
            items.insertElementAt(new MenuItem("C\u00e0i \u0111\u1eb7t ph\u00f2ng", new Act(0)), 0);
        } catch (Throwable t) {
        }
    }

    public static void noAimMsg() {
        GameCanvas.sendDialog("Gi\u1ea3i \u0111\u1ea5u n\u00e0y t\u1eaft k\u1ebb g\u00f3c.");
    }

    /**
     * Returns false when the recipient is found in this room or the lookup throws; otherwise it
     * shows the message as a bubble and returns true.
     */
    public static boolean roomChat(PlayerState from, int toId, String msg) {
        try {
            if (from.indexOfPlayer(toId) >= 0) {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
        bubble(msg);
        return true;
    }

    static void bubble(String msg) {
        try {
            new Bubble().show(90, GameCanvas.width >> 1, 78, msg);
        } catch (Throwable t) {
        }
    }

    /**
     * Applies only to rooms whose seat is negative: a ready or start main command reverts to the
     * default, and a seat or start center command is cleared.
     */
    public static void roomTick(PlayerState r) {
        poll();
        if (r == null || r.seat >= 0) {
            return;
        }
        if (r.mainCmd == r.readyCmd || r.mainCmd == r.startCmd) {
            r.mainCmd = r.defaultCmd;
        }
        if (r.centerCmd == r.seatCmd || r.centerCmd == r.startCmd) {
            r.centerCmd = null;
        }
    }

    public static void drawRoom(Graphics g) {
        poll();
        if (!active()) {
            return;
        }
        // Screen coordinates are restored first, so the badge and banners ignore any translation
        // or clip left by the room drawing.
        reset(g);
        eye(g, eyeX(), EY);
        int y = 77;
        if (spec) {
            Fonts.small.drawString(g, "B\u1ea1n l\u00e0 kh\u00e1n gi\u1ea3", GameCanvas.width - 6, y, 1);
            y += Fonts.small.getHeight() + 2;
        }
        banners(g, 110);
    }

    public static boolean touchRoom() {
        poll();
        return tapEye(EY);
    }

    public static boolean touchBattle() {
        return tapEye(EY);
    }

    /**
     * The hit box reaches 8 pixels left of and above the badge, 6 pixels right of it and 8 pixels
     * below it. With width 240 the badge x is 188, so the box spans x 180 to 240 and y 44 to 82.
     */
    static boolean tapEye(int eyeY) {
        if (!active() || !GameCanvas.onClick) {
            return false;
        }
        int bx = eyeX();
        if (!GameCanvas.checkClick(bx - 8, eyeY - 8, BW + 14, BH + 16)) {
            return false;
        }
        // Clearing the click stops later handlers from acting on the same tap.
        GameCanvas.onClick = false;
        StringBuffer sb = new StringBuffer("\u0110ang xem: " + total + " ng\u01b0\u1eddi");
        if (total == 0) {
            sb.append(". Ch\u01b0a c\u00f3 kh\u00e1n gi\u1ea3 n\u00e0o. Kh\u00e1n gi\u1ea3 kh\u00f4ng ng\u1ed3i gh\u1ebf, ch\u1ec9 xem tr\u1eadn v\u00e0 chat c\u1ed5 v\u0169.");
        }
        // Lists only the names received; if total is larger, the rest are given as a count.
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? " - " : ", ").append(names[i]);
        }
        if (total > names.length) {
            sb.append(" ... v\u00e0 ").append(total - names.length).append(" ng\u01b0\u1eddi kh\u00e1c");
        }
        GameCanvas.sendDialog(sb.toString());
        return true;
    }

    public static void drawBattle(Graphics g) {
        poll();
        long now = System.currentTimeMillis();
        // Holes are cut only while the battle screen is shown, and before anything is drawn.
        if (GameCanvas.cScreen == GraphicConfig.instance) {
            carve(now);
        }
        boolean a = active();
        // Nothing is drawn when the overlay is inactive, no holes are pending and there is no
        // notice timestamp.
        if (!a && holes.isEmpty() && midAt == 0L) {
            return;
        }
        reset(g);
        int w = GameCanvas.width;
        int starty = 84;
        // A loading pill shows while holes wait. After carve sets midAt, a second pill shows for 4
        // seconds, and then midAt is cleared.
        if (!holes.isEmpty()) {
            pill(g, "\u0110ang t\u1ea3i tr\u1eadn \u0111ang \u0111\u00e1nh...", starty);
            starty += 22;
        } else if (midAt > 0L && now - midAt < 4000L) {
            pill(g, "B\u1ea1n v\u00e0o xem gi\u1eefa tr\u1eadn", starty);
            starty += 22;
        } else {
            midAt = 0L;
        }
        // The badge and banners need the overlay to be active; the pills above do not.
        if (!a) return;
        eye(g, eyeX(), EY);
        if (spec) {
            Fonts.small.drawString(g, "B\u1ea1n l\u00e0 kh\u00e1n gi\u1ea3", w >> 1, starty, 2);
        }
        banners(g, starty + 22);
    }

    /**
     * Waits while more chunks are expected, drops holes older than 15 s, and cuts them only once
     * the bricks are ready. midAt records the moment of the cut for drawBattle's notice.
     */
    static void carve(long now) {
        if (holes.isEmpty() || holesMore) {
            return;
        }
        if (now - holesAt > 15000L) {
            holes.removeAllElements();
            return;
        }
        if (!bricksReady(now)) {
            return;
        }
        for (int i = 0; i < holes.size(); i++) {
            int[] h = (int[]) holes.elementAt(i);
            // A failing cut is skipped, so the remaining holes are still applied.
            try {
                ConfigPanel.cut(h[0], h[1], (byte) h[2]);
            } catch (Throwable t) {
            }
        }
        holes.removeAllElements();
        midAt = now;
    }

    static void reset(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Both images are tried once only; if loading fails they stay null and the drawn fallback is
     * used from then on.
     */
    static void eye(Graphics g, int x, int y) {
        if (!imgTried) {
            imgTried = true;
            try {
                imgNut = Image.createImage("/dg_nut.png");
                imgMat = Image.createImage("/dg_mat.png");
            } catch (Throwable t) {
            }
        }
        int cx;
        // The spec flag selects the second BW-wide frame of the badge image.
        int s = spec ? 1 : 0;
        if (imgNut != null) {
            g.drawRegion(imgNut, s * BW, 0, BW, BH, 0, x, y, 0);
            cx = x + 14;
        } else {
            g.setColor(1053738);
            g.fillRect(x + 2, y, BW - 4, BH);
            g.fillRect(x, y + 2, BW, BH - 4);
            cx = x + 14;
        }
        if (imgMat != null) {
            // closed-eye frame for one tick out of every 24
            int closed = (System.currentTimeMillis() / 100L) % 24L == 0L ? 1 : 0;
            g.drawRegion(imgMat, closed * 15, 0, 15, 10, 0, cx - 7, y + 6, 0);
        } else {
            g.setColor(16185087);
            g.fillArc(cx - 7, y + 7, 15, 9, 0, 360);
            g.setColor(8018644);
            g.fillArc(cx - 3, y + 8, 7, 7, 0, 360);
        }
        // The count is centred 13 pixels left of the badge's right edge and centred vertically
        // within it.
        Fonts.small.drawString(g, String.valueOf(total), x + BW - 13, y + (BH - Fonts.small.getHeight()) / 2, 2);
    }

    /**
     * Width is estimated at 7 pixels per character plus 20, capped at the screen width minus 8. A
     * 10-character message on a 240-wide screen gets a box 90 wide starting at x 75.
     */
    static void pill(Graphics g, String msg, int y) {
        int w = GameCanvas.width;
        int h = Fonts.small.getHeight() + 6;
        int pw = Math.min(w - 8, msg.length() * 7 + 20);
        g.setColor(1053738);
        g.fillRect((w - pw) / 2, y, pw, h);
        g.setColor(8018644);
        g.drawRect((w - pw) / 2, y, pw - 1, h - 1);
        Fonts.small.drawString(g, msg, w >> 1, y + 3, 2);
    }

    static void banners(Graphics g, int y) {
        // The score pill shows only when the last score packet had a positive need, and it pushes
        // the announcement 22 pixels down.
        if (score) {
            pill(g, "Hi\u1ec7p " + round + " \u00b7 \u0110\u1ecf " + red + " : " + blue + " Xanh", y);
            y += 22;
        }
        // The announcement shows for 6 seconds after it arrives, in a box sized to the number of
        // wrapped lines.
        if (announce != null && System.currentTimeMillis() - announceAt < 6000L) {
            int w = GameCanvas.width;
            String[] ls = Fonts.medium.wrap(announce, w - 30);
            int h = Fonts.medium.getHeight() + 3;
            g.setColor(1053738);
            g.fillRect(8, y, w - 16, ls.length * h + 10);
            g.setColor(16765517);
            g.drawRect(8, y, w - 17, ls.length * h + 9);
            for (int i = 0; i < ls.length; i++) {
                Fonts.medium.drawString(g, ls[i], w >> 1, y + 6 + i * h, 2);
            }
        }
    }

    /**
     * Count from command 1; it can be larger than the number of names received.
     */
    static int total;
    static String[] names = new String[0];
    static int flags;
    static String title;
    static String announce;
    static long announceAt;
    static boolean score;
    static int round;
    static int red;
    static int blue;
    static int need;
    /**
     * Each entry is {short, short, byte} from command 2, passed in that order to ConfigPanel.cut.
     */
    static final Vector holes = new Vector();
    /**
     * True while the server says more chunks follow; carve waits until it clears.
     */
    static boolean holesMore;
    static long holesAt;
    static long midAt;
    static long lastBrickChange;
    /**
     * The value -1 makes bricksReady restart its settle timer.
     */
    static int lastBricks = -1;
    static ItemSlot dummy;
    static boolean optEdit;
    static boolean optNoItem;
    static boolean optNoAim;
    static boolean optBal;
    static Object optRef;
    /**
     * k 0 opens a three-entry settings menu whose labels show the current option values. k 1 to 3
     * ask the server to flip the item, aim or balance option. The local opt fields change only
     * when a new options packet arrives.
     */
    static final class Act implements MenuAction {
        Act(int k) {
            this.k = k;
        }

        @Override
        public void execute() {
            try {
                if (k == 0) {
                    Vector items = new Vector();
                    items.addElement(new MenuItem(optNoItem ? "Item: \u0111ang c\u1ea5m" : "Item: cho d\u00f9ng", new Act(1)));
                    items.addElement(new MenuItem(optNoAim ? "K\u1ebb g\u00f3c: \u0111ang t\u1eaft" : "K\u1ebb g\u00f3c: \u0111ang b\u1eadt", new Act(2)));
                    items.addElement(new MenuItem(optBal ? "C\u00e2n b\u1eb1ng: \u0111ang b\u1eadt" : "C\u00e2n b\u1eb1ng: \u0111ang t\u1eaft", new Act(3)));
                    GameCanvas.menu.open(items, 0);
                } else {
                    // The requested value is the inverse of the current flag.
                    boolean on = k == 1 ? optNoItem : (k == 2 ? optNoAim : optBal);
                    Packet p = new Packet(DauGiaiUI.CMD);
                    // The payload is subcommand 10, then the option index k, then 1 to set or 0 to
                    // clear.
                    p.writer().writeByte(10);
                    p.writer().writeByte(k);
                    p.writer().writeByte(on ? 0 : 1);
                    NetSender.getInstance().send(p);
                    p.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        final int k;
    }

    static int eyeX() {
        // Right-aligned with a 6-pixel margin.
        return GameCanvas.width - BW - 6;
    }

    static final int BW = 46;
    static final int BH = 22;
    static final int EY = 52;

    static Image imgNut;
    static Image imgMat;
    static boolean imgTried;

    /**
     * Removes one entry at a time under the queue lock and decodes it outside the lock. A
     * malformed entry is dropped, and the loop runs until the queue is empty.
     */
    static void poll() {
        Vector q = ServerState.dgQ;
        while (true) {
            byte[] data;
            synchronized (q) {
                if (q.isEmpty()) {
                    return;
                }
                data = (byte[]) q.elementAt(0);
                q.removeElementAt(0);
            }
            try {
                handle(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (Throwable t) {
            }
        }
    }

    /**
     * The first byte selects the message: 0 state, 1 names, 2 holes, 3 announcement, 4 score, 5
     * chat, 6 room options. Any other value is ignored.
     */
    static void handle(DataInputStream din) throws Exception {
        byte cmd = din.readByte();
        long now = System.currentTimeMillis();
        if (cmd == 0) {
            on = din.readByte() == 1;
            team = din.readByte();
            spec = din.readByte() == 1;
            // The trailing flags and title are optional; when those bytes are missing, flags is 0
            // and title is null.
            flags = din.available() > 0 ? din.readUnsignedByte() : 0;
            title = din.available() > 0 ? din.readUTF() : null;
            roomRef = PlayerState.current;
        } else if (cmd == 1) {
            total = din.readInt();
            int n = din.readUnsignedByte();
            String[] names_ = new String[n];
            for (int i = 0; i < n; i++) {
                names_[i] = din.readUTF();
            }
            names = names_;
        } else if (cmd == 2) {
            // A chunk that arrives more than 3 s after the previous one starts a new set; chunks
            // that arrive sooner are appended.
            if (now - holesAt > 3000L) {
                holes.removeAllElements();
            }
            int n = din.readShort();
            for (int i = 0; i < n; i++) {
                holes.addElement(new int[]{din.readShort(), din.readShort(), din.readByte()});
            }
            holesMore = din.readByte() == 1;
            holesAt = now;
            // Resetting lastBricks makes carve wait again for the bricks to settle.
            lastBricks = -1;
        } else if (cmd == 3) {
            announce = din.readUTF();
            announceAt = now;
        } else if (cmd == 4) {
            round = din.readByte();
            red = din.readByte();
            blue = din.readByte();
            need = din.readByte();
            // A need of 0 or less hides the score banner.
            score = need > 0;
        } else if (cmd == 6) {
            optEdit = din.readByte() == 1;
            optNoItem = din.readByte() == 1;
            optNoAim = din.readByte() == 1;
            optBal = din.readByte() == 1;
            optRef = PlayerState.current;
        } else if (cmd == 5) {
            String sn = din.readUTF();
            String msg = din.readUTF();
            chat(sn, msg);
        }
    }

    /**
     * The line goes into the battle chat list when that screen is showing, and the chat timer
     * starts only if it was idle; otherwise the line is shown as a bubble.
     */
    static void chat(String sn, String msg) {
        String line = sn + ": " + msg;
        GraphicConfig s = GraphicConfig.instance;
        if (s != null && GameCanvas.cScreen == s && s.chatLines != null) {
            s.chatLines.addElement(line);
            if (s.chatTimer == 0) {
                s.chatTimer = s.chatDuration;
            }
        } else {
            bubble(line);
        }
    }
}
