/*
 * Runs a points-wheel screen: the player picks how many points to buy, sends requests to the
 * server, and watches an animated wheel stop on the segment the server chose. Each update calls
 * poll, which decodes the newest snapshot from ServerState into fields, rebuilds the local segment
 * layout and may start a spin. It also re-requests status on a timer and turns keys and touches
 * into changes of the buy amount. paint reads the same fields and records rowY and quickY, the
 * touch bands that later updates test. Segment order comes from a seeded shuffle, and wheel labels
 * go through a libGDX SpriteBatch read by reflection.
 */
package tuat;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import game.Packet;
import game.GameCanvas;
import game.Game;
import game.Background;
import game.Renderer;
import game.Screen;
import game.MenuItem;
import game.Fonts;
import game.NetSender;
import game.MenuAction;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Man hinh VONG QUAY: mua diem, xem nguoi tham gia, lich su va hoat anh quay.
 */
public final class VongQuayUI extends Screen {
    /** lenh server <-> man hinh */
    public static final byte CMD = -44;

    static final String MENU = "VÒNG QUAY";

    /**
     * Single shared instance created by open; the soft-key actions read it instead of the
     * enclosing object and do nothing while it is null.
     */
    static VongQuayUI inst;

    // ============ TRANG THAI = ban tin server moi nhat ============
    boolean loaded, open, ok, history;
    /**
     * Filled by poll from the server snapshot; msg and msgAt are instead set through note.
     */
    String title = "", rule = "", text = "", msg = "";
    long price, xu, msgAt;
    int secLeft, maxPts, mine, total;
    /**
     * left() subtracts whole seconds elapsed since gotAt from secLeft, so the countdown runs
     * locally between snapshots.
     */
    long gotAt; // dong ho may luc nhan -> dem nguoc cuc bo
    long askAt; // lan cuoi xin trang thai: hoi tiep khi het gio

    /** so thu tu ban tin da doc (tranh doc lai) */
    int seen = -1;

    /**
     * Number of valid entries in names, pts and me; poll caps it at 41, and entries past n keep
     * values from older snapshots.
     */
    int n;
    final String[] names = new String[41];
    final int[] pts = new int[41];
    final boolean[] me = new boolean[41];

    /** lich su: cac dong van ban lay thang tu ban tin server */
    int nHist;
    /**
     * At most 16 lines, because poll caps nHist at 16.
     */
    final String[] hist = new String[16];

    // ============ QUAY ============
    byte[] seg = new byte[0]; // o dang hien (xay local tu ban tin)
    String segKey = ""; // khoa cua seg hien tai (de biet khi nao can xay lai)
    // luot quay moi nhat tu ban tin server
    int spinId = -1;
    /**
     * Count of valid entries in sNames for the latest spin.
     */
    int sn;
    /**
     * winSeg indexes sSeg and marks where the wheel must stop; -1 makes startAnim do nothing.
     */
    int winner = -1, winSeg = -1;
    final String[] sNames = new String[41];
    /**
     * Owner index of each segment in the latest spin, taken as sent by the server rather than
     * built by layout.
     */
    byte[] sSeg = new byte[0];

    long animAt; // 0 = khong quay
    /**
     * Total rotation in degrees reached when the easing finishes.
     */
    float animTo;

    /**
     * Milliseconds of reshuffling before the wheel turns; ANIM is the length of the eased turn
     * that follows.
     */
    static final long SHUFFLE = 1200L;
    static final long ANIM = 5200L;

    // ============ MUA ============
    int buy = 1, rowY, quickY;
    int lastKey = -1; // chong click lap
    long lastAt;

    /**
     * Wires the three soft keys: buy, toggle history, and leave.
     */
    private VongQuayUI() {
        leftCmd = new MenuItem("Mua", new MenuAction() {
            public void execute() {
                VongQuayUI v = inst;
                if (v != null) v.doBuy();
            }
        });
        centerCmd = new MenuItem("Lịch sử", new MenuAction() {
            public void execute() {
                VongQuayUI v = inst;
                if (v != null) v.history = !v.history;
            }
        });
        rightCmd = new MenuItem("Trở ra", new MenuAction() {
            public void execute() {
                VongQuayUI v = inst;
                if (v == null) return;
                v.send(2, 0); // huy dang ky
                // The unsubscribe request is sent before the main menu is shown.
                Game.mainMenu.show();
            }
        });
    }

    /**
     * loaded is cleared so the screen shows the loading text until poll sees a vqSeq different
     * from seen and parses it.
     */
    static void open() {
        if (inst == null) inst = new VongQuayUI();
        inst.loaded = false;
        inst.msg = "";
        inst.history = false;
        inst.animAt = 0;
        inst.show();
        inst.send(0, 0); // dang ky + xin trang thai
    }

    /** Gui lenh. 0=xin+dang ky, 1=mua(diem), 2=nghi */
    void send(int op, int param) {
        // Request layout is the command byte, the op byte, and for op 1 only an int amount; askAt
        // moves only when the send returns without throwing.
        try {
            Packet dos = new Packet(CMD);
            dos.writer().writeByte(op);
            if (op == 1) dos.writer().writeInt(param);
            NetSender.getInstance().send(dos);
            dos.close();
            askAt = System.currentTimeMillis();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order, so a closed round wins over a failed rule check and the server's rule
     * text is the note for that check.
     */
    void doBuy() {
        if (!loaded) return;
        if (!open) {
            note("Đã khoá mua, chờ lượt quay.");
            return;
        }
        if (!ok) {
            note(rule);
            return;
        }
        if (buy <= 0) {
            note("Chọn số điểm muốn mua.");
            return;
        }
        send(1, buy);
    }

    void setBuy(int v) {
        // Example: maxPts 10 and mine 7 give max 3, so setBuy(5) yields 3 and setBuy(0) yields 1;
        // once mine reaches maxPts the limit stays at 1.
        int max = Math.max(1, maxPts - mine); // so diem con duoc mua
        buy = Math.max(1, Math.min(max, v));
    }

    void note(String s) {
        msg = s;
        msgAt = System.currentTimeMillis();
    }

    /** giay con lai, dem theo dong ho may ke tu luc nhan */
    int left() {
        // Example: secLeft 30 received 12.4 s ago gives e = 12 and 18 seconds left; the result
        // never goes below zero.
        int e = (int) ((System.currentTimeMillis() - gotAt) / 1000L);
        return Math.max(0, secLeft - e);
    }

    // ====== nhan ban tin ======

    void poll() {
        // seen is set before parsing, so a snapshot that throws partway is not parsed again;
        // fields read before the failure keep their new values.
        if (ServerState.vqSeq != seen && ServerState.vqData != null) {
            seen = ServerState.vqSeq;
            try {
                DataInputStream di = new DataInputStream(new ByteArrayInputStream(ServerState.vqData));
                // A first byte other than 0 leaves every field, including loaded, as it was.
                if (di.readByte() != 0) return;

                // Read order here defines the wire layout and must match the server field for
                // field.
                title = di.readUTF();
                secLeft = di.readInt();
                gotAt = System.currentTimeMillis();
                open = di.readBoolean();
                price = di.readLong();
                maxPts = di.readInt();
                xu = di.readLong();
                ok = di.readBoolean();
                rule = di.readUTF();
                mine = di.readInt();
                total = di.readInt();

                // The count is clamped to the array size; a negative count makes the loop run zero
                // times.
                n = Math.min(41, di.readShort());
                for (int i = 0; i < n; i++) {
                    names[i] = di.readUTF();
                    pts[i] = di.readInt();
                    me[i] = di.readBoolean();
                }

                // luot quay: chi cap nhat khi co luot moi
                int sId = di.readInt();
                int sn2 = Math.min(41, di.readShort());
                String[] sn2names = new String[sn2];
                for (int i = 0; i < sn2; i++) {
                    sn2names[i] = di.readUTF();
                    di.readInt(); // diem: khong dung
                }
                short sWin = di.readShort();
                int sl = di.readShort();
                // A negative length gives an empty array and the loop is skipped.
                byte[] sBox = new byte[Math.max(0, sl)];
                for (int i = 0; i < sl; i++) sBox[i] = di.readByte();
                short sSegW = di.readShort();
                String sText = di.readUTF();

                if (sId != spinId) {
                    // No animation on the first snapshot after open (loaded false) or when the
                    // stored spinId was still -1; the new spin also needs a positive id, segments
                    // and a winning index.
                    boolean animate = loaded && spinId >= 0 && sId > 0 && sl > 0 && sSegW >= 0;
                    spinId = sId;
                    sn = sn2;
                    // Only the first sn2 entries are replaced; later entries keep older names.
                    for (int j = 0; j < sn2; j++) sNames[j] = sn2names[j];
                    winner = sWin;
                    sSeg = sBox;
                    winSeg = sSegW;
                    text = sText; // ket qua chi hien sau khi quay xong
                    if (animate) startAnim();
                }

                // lich su
                nHist = Math.min(16, di.readByte());
                for (int i = 0; i < nHist; i++) hist[i] = di.readUTF();

                String m = di.readUTF();
                // An empty server message keeps any note already showing.
                if (m.length() > 0) note(m);

                buildSeg();
                // Only the first snapshot after creation or open re-clamps buy; later snapshots
                // leave it until the next setBuy.
                if (!loaded) setBuy(buy);
                loaded = true;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Xay lai seg khi tieu de, tong diem hoac so nguoi doi. */
    void buildSeg() {
        // The layout is rebuilt only when title, total or participant count changes; point shifts
        // between people that keep total and n the same reuse the old order.
        String key = title + "|" + total + "|" + n;
        if (key.equals(segKey)) return;
        segKey = key;
        // Seeding with the key's hash gives the same shuffle for the same key.
        seg = layout(names, pts, n, key.hashCode(), 0);
    }

    /** Moi nguoi duoc so o ti le voi diem (it nhat 1 o), tong xap xi toi da SEG_MAX o,
     *  roi xao tron theo seed. */
    static byte[] layout(String[] names, int[] pts, int n, long seed, int extra) {
        // Returns an empty layout when there are no points, which drawWheel paints as a plain
        // disc.
        int tot = 0;
        for (int i = 0; i < n; i++) tot += pts[i];
        if (tot <= 0) return new byte[0];
        // Example: total 300 gives step 2.5, so 10 points become 4 segments and 1 point rounds to
        // 0 but is raised to 1; totals up to 120 map one point to one segment, and rounding can
        // push the count past SEG_MAX.
        double step = tot <= SEG_MAX ? 1 : tot / (double) SEG_MAX;
        int sn = 0;
        int[] w = new int[n];
        for (int i = 0; i < n; i++) {
            w[i] = Math.max(1, (int) Math.round(pts[i] / step));
            sn += w[i];
        }
        byte[] box = new byte[sn];
        int k = 0;
        // Owner indices are laid out in participant order before the shuffle; indices up to 40 fit
        // in a byte.
        for (int i = 0; i < n; i++) for (int j = 0; j < w[i]; j++) box[k++] = (byte) i;
        Random r = new Random(seed); // cung seed -> moi may xep giong nhau
        for (int i = sn - 1; i > 0; i--) { // Fisher-Yates
            int j = r.nextInt(i + 1);
            byte tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        return box;
    }

    /** Bat dau quay: dung lai sao cho giua o trung nam o goc 90 do. */
    void startAnim() {
        // Without segments or a winning index the wheel is not animated.
        if (sSeg.length == 0 || winSeg < 0) return;
        float step = 360f / sSeg.length;
        // Example: 12 segments give step 30; winSeg 2 is centred at 75 degrees, so animTo = 2160 +
        // 15 = 2175, and 2175 + 75 = 2250, which is 90 modulo 360.
        animTo = 360f * 6 + (90f - (winSeg + 0.5f) * step);
        animAt = System.currentTimeMillis();
        // History is closed so the spin is visible.
        history = false;
    }

    long since() {
        // Long.MAX_VALUE when idle makes spinDone true and angle return animTo.
        return animAt == 0 ? Long.MAX_VALUE : System.currentTimeMillis() - animAt;
    }

    float angle() {
        long t = since() - SHUFFLE;
        if (t <= 0) return 0;
        float k = Math.min(1f, t / (float) ANIM);
        // Cubic ease-out: k = 0.5 gives e = 1 - 0.125 = 0.875, so most of the turn happens early
        // and it slows toward the end.
        float e = 1f - (1f - k) * (1f - k) * (1f - k);
        return animTo * e;
    }

    boolean animating() {
        // Stays true 9 s after the wheel stops, 15.4 s in all, so the result text remains in place
        // of the participant summary.
        return animAt != 0 && since() < SHUFFLE + ANIM + 9000L;
    }

    boolean spinDone() {
        return since() >= SHUFFLE + ANIM;
    }

    // ====== format ======

    static String money(long v) {
        return XoSoUI.money(v);
    }

    static String clock(int s) {
        // Example: 125 seconds gives "02:05"; minutes above 99 simply print more digits.
        int m = s / 60;
        int r = s % 60;
        return (m < 10 ? "0" : "") + m + ":" + (r < 10 ? "0" : "") + r;
    }

    // ====== VONG LAP ======

    @Override
    public final void update() {
        try {
            poll();

            // hoi lai trang thai dinh ky (nhanh hon khi het gio)
            long now = System.currentTimeMillis();
            // Status is re-requested every 5 s, or every 2 s once the local countdown reaches
            // zero.
            if (loaded && now - askAt > (left() == 0 ? 2000 : 5000)) send(0, 0);

            // Keys and touches are ignored while an input box or a visible dialog is up.
            boolean modal = GameCanvas.inputSystem != null
                    || (GameCanvas.dialog != null && GameCanvas.dialog.visible);
            boolean[] key = GameCanvas.inputKey;
            if (loaded && !modal) {
                // Each key flag is cleared when handled so one press changes buy once: keys 4 and
                // 6 step by 1, keys 2 and 8 by 5.
                if (key[4]) {
                    key[4] = false;
                    setBuy(buy - 1);
                }
                if (key[6]) {
                    key[6] = false;
                    setBuy(buy + 1);
                }
                if (key[2]) {
                    key[2] = false;
                    setBuy(buy + 5);
                }
                if (key[8]) {
                    key[8] = false;
                    setBuy(buy - 5);
                }
            }
            // bo qua cham lap lai cung cho trong 250ms
            int k = GameCanvas.xTouch * 10000 + GameCanvas.yTouch;
            boolean fresh = !(k == lastKey && now - lastAt <= 250L);
            // Touches on the buy controls are ignored while the history page is shown.
            if (GameCanvas.onClick && loaded && !modal && fresh && !history) {
                lastKey = k;
                lastAt = now;
                int w = GameCanvas.width;
                // The band is 26 px high; with W 240 a touch at x below 80 decrements, above 160
                // increments, and the middle does nothing.
                if (GameCanvas.yTouch >= rowY && GameCanvas.yTouch < rowY + 26) {
                    if (GameCanvas.xTouch < w / 2 - 40) setBuy(buy - 1);
                    else if (GameCanvas.xTouch > w / 2 + 40) setBuy(buy + 1);
                } else if (GameCanvas.yTouch >= quickY && GameCanvas.yTouch < quickY + 24) {
                    // Example: W 240 gives qw 55, so x 70 lands in slot 1 and asks for 5; integer
                    // division truncates toward zero, so x from 0 to 9 also maps to slot 0.
                    int qw = Math.max(1, (w - 20) / 4);
                    int slot = (GameCanvas.xTouch - 10) / qw;
                    int[] qq = {1, 5, 10, 50};
                    if (slot >= 0 && slot < 4) setBuy(qq[slot]);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Screen handling of the soft keys runs after this screen's own input.
        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        // Background and renderer come first, screen content next, and soft keys last; a failure
        // in content drawing is caught so the soft keys still paint.
        int W = GameCanvas.width;
        int H = GameCanvas.height;
        g.setClip(0, 0, W, H);
        Background.paint(g);
        Renderer.paint(g);
        try {
            paint(g, W, H);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        super.paint(g);
    }

    void paint(Graphics g, int W, int H) {
        Fonts.large.drawString(g, MENU, W >> 1, 5, 2);
        int lh = Fonts.normal.getHeight() + 2;
        int y = 28;

        if (!loaded) {
            Fonts.normal.drawString(g, "Đang tải...", W >> 1, H / 3, 2);
            return;
        }

        // Open shows time left; closed with time left shows the lock and countdown; closed at zero
        // shows that the spin is running.
        String st = title
                + (open ? " - còn " + clock(left())
                : left() > 0 ? " - đã khoá mua, quay sau " + clock(left()) : " - đang quay...");
        Fonts.normal.drawString(g, st, W >> 1, y, 2);
        y += lh + 4;

        if (history) {
            drawHistory(g, W, H, y, lh);
            return;
        }

        boolean ani = animating() && sSeg.length > 0;
        // Wheel radius is 152 when W is at least 384, else 76; drawWheel picks the matching image
        // scale from it.
        int WH = W / 2 - 40 >= 152 ? 152 : 76;
        int cx = W >> 1;
        // The centre sits WH*90/76 below y, which is 90 px for radius 76 and 180 px for radius
        // 152.
        int cy = y + (WH * 90 / 76) + 2;

        if (ani) {
            byte[] showBox = sSeg;
            float a = angle();
            // While shuffling, the seed changes every 90 ms so the order visibly changes; counts
            // rebuilds each person's segment count from sSeg, which layout keeps as is when sSeg
            // has at most SEG_MAX segments.
            if (since() < SHUFFLE) { // xao tron: doi seed theo thoi gian
                long seed = since() / 90L;
                showBox = layout(sNames, counts(sSeg, sn), sn, seed, 0);
            }
            // The winning segment is highlighted only after the turn ends.
            drawWheel(g, cx, cy, WH, showBox, sNames, a, spinDone() ? winSeg : -1);
        } else {
            drawWheel(g, cx, cy, WH, seg, names, 0, -1);
        }
        y = cy + (WH * 90 / 76) + 8; // duoi vong

        if (ani) {
            // The result text stays hidden until spinDone, so the winner is not shown before the
            // wheel stops.
            String s = spinDone() ? text : since() < SHUFFLE ? "Đang xáo trộn..." : "Đang quay...";
            String[] ln = Fonts.normal.wrap(s, W - 20);
            if (spinDone()) { // khung ket qua
                g.setColor(0xFFF4C2);
                g.fillRect(6, y - 2, W - 12, ln.length * lh + 4);
            }
            for (int i = 0; i < ln.length && i < 3; i++) {
                Fonts.normal.drawString(g, ln[i], W >> 1, y, 2);
                y += lh;
            }
            y += 4;
        } else {
            StringBuffer sb = new StringBuffer();
            // Lists up to four participants with integer shares: 3 points of a total 8 shows 37%.
            int show = Math.min(n, 4);
            for (int i = 0; i < show; i++) {
                sb.append(i == 0 ? "" : ", ").append(names[i]).append(" ").append(pts[i]).append("đ")
                        .append(" (").append(total > 0 ? pts[i] * 100 / total : 0).append("%)");
            }
            if (n > show) sb.append(" và ").append(n - show).append(" người khác");
            String s = n == 0 ? "Chưa có ai tham gia lượt này." : sb.toString();
            String[] ln = Fonts.normal.wrap(s, W - 20);
            for (int i = 0; i < ln.length && i < 2; i++) {
                Fonts.normal.drawString(g, ln[i], W >> 1, y, 2);
                y += lh;
            }
            y += 2;
        }
        // Pot is total points times price; the player's share uses the same integer percentage.
        Fonts.normal.drawString(g,
                "Hũ: " + money(total * price) + " xu - Bạn: " + mine + " điểm"
                        + (total > 0 ? " (" + (mine * 100 / total) + "%)" : ""),
                W >> 1, y, 2);
        y += lh + 4;

        // hang chinh: [-] so diem [+]
        rowY = y;
        g.setColor(0xDDE6FF);
        g.fillRect(W / 2 - 80, y, 30, 24);
        g.fillRect(W / 2 + 50, y, 30, 24);
        g.setColor(0x3A4A7A);
        g.drawRect(W / 2 - 80, y, 29, 23);
        g.drawRect(W / 2 + 50, y, 29, 23);
        Fonts.normal.drawString(g, "-", W / 2 - 65, y + 5, 2);
        Fonts.normal.drawString(g, "+", W / 2 + 65, y + 5, 2);
        Fonts.normal.drawString(g, buy + " điểm", W >> 1, y + 5, 2);
        y += 28;

        // chip nhanh
        quickY = y;
        // Chip width matches update's hit test, which also guards against a zero width.
        int qw = (W - 20) / 4;
        int[] qq = {1, 5, 10, 50};
        for (int i = 0; i < 4; i++) {
            int qx = 10 + i * qw;
            // The chip equal to the current buy amount is highlighted.
            g.setColor(buy == qq[i] ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(qx + 2, y, qw - 4, 22);
            g.setColor(0x3A4A7A);
            g.drawRect(qx + 2, y, qw - 5, 21);
            Fonts.normal.drawString(g, qq[i] + " điểm", qx + qw / 2, y + 4, 2);
        }
        y += 28;

        Fonts.normal.drawString(g, "Mua " + buy + " điểm: " + money(buy * price) + " xu - Xu: " + money(xu), W >> 1, y, 2);
        y += lh + 2;

        // A note stays on screen for 8 s after note() was called.
        if (msg.length() > 0 && System.currentTimeMillis() - msgAt < 8000L) {
            String[] ln = Fonts.normal.wrap(msg, W - 28);
            g.setColor(0xFFF4C2);
            g.fillRect(6, y - 2, W - 12, ln.length * lh + 4);
            g.setColor(0xC4640A);
            g.drawRect(6, y - 2, W - 13, ln.length * lh + 3);
            for (int i = 0; i < ln.length; i++) Fonts.normal.drawString(g, ln[i], W >> 1, y + i * lh, 2);
            y += ln.length * lh + 6;
        }

        // luat le tu server
        String[] ln = Fonts.normal.wrap(rule, W - 20);
        // Rule lines stop 40 px above the bottom so they do not overlap the soft keys.
        for (int i = 0; i < ln.length && y + lh <= H - 40; i++, y += lh) {
            Fonts.normal.drawString(g, ln[i], W >> 1, y, 2);
        }
    }

    /**
     * Array length is at least 1 and bytes outside 0..length-1 are skipped; example: box {0,1,0}
     * with n 2 gives {2,1}.
     */
    static int[] counts(byte[] box, int n) {
        int[] w = new int[Math.max(1, n)];
        for (int i = 0; i < box.length; i++) if (box[i] >= 0 && box[i] < w.length) w[box[i]]++;
        return w;
    }

    // ====== ve vong ======

    static final int[] PAL = {0x8CD241, 0x1BB34B, 0x23A9E1, 0x1561B0, 0xF7F09A};
    static final int RING = 0x0B2E5C;
    static final int GOLD = 0xF2C14E;
    /**
     * With totals above this, one segment stands for total/SEG_MAX points.
     */
    static final int SEG_MAX = 120; // qua muc nay thi moi o = (tong diem/SEG_MAX) diem

    /** hinh tron dac, ve bang cac cung 10 do */
    static void disc(Graphics g, int cx, int cy, int r, int col) {
        g.setColor(col);
        // 36 arcs of 11 degrees overlap by one degree so no gaps show between them.
        for (int a = 0; a < 360; a += 10) g.fillArc(cx - r, cy - r, r * 2, r * 2, a, 11);
    }

    /** hinh quat tu goc a0, rong sw, ve thanh cac doan toi da 8 do */
    static void arc(Graphics g, int cx, int cy, int r, float a0, float sw) {
        // Example: a0 10.5, sw 20 draws fillArc(start 10, 9), (18, 9), (26, 5); the 0.01 tolerance
        // stops float error from adding a sliver piece.
        for (float a = a0; a < a0 + sw - 0.01f; ) {
            float d = Math.min(8f, a0 + sw - a);
            int s = (int) Math.floor(a);
            g.fillArc(cx - r, cy - r, r * 2, r * 2, s, Math.max(1, (int) Math.ceil(a + d) - s));
            a += d;
        }
    }

    static Image imgRing, imgKim;
    static int imgK;

    /**
     * Images are reloaded only when the scale changes; file names carry the scale number.
     */
    static void loadImg(int scale) {
        try {
            if (imgK != scale) {
                imgRing = Image.createImage("/vq_ring" + scale + ".png");
                imgKim = Image.createImage("/vq_kim" + scale + ".png");
                imgK = scale;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /** dat loc NEAREST cho texture cua anh */
    static void sharp(Image img) {
        // Sets the Nearest texture filter through reflection; a null image or texture is left
        // alone.
        try {
            if (img == null || img.texture == null) return;
            Class tf = Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter");
            Object nearest = Enum.valueOf(tf, "Nearest");
            img.texture.getClass().getMethod("setFilter", tf, tf).invoke(img.texture, nearest, nearest);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    // ====== ve chu ======

    static Field batchField;
    static Matrix4 identity;
    static BitmapFont aa; // font nap tu gameres/default.fnt
    static boolean aaFail;

    /**
     * Field lookup is done once and cached; each call reads the SpriteBatch from the given
     * Graphics.
     */
    static SpriteBatch batch(Graphics g) throws Exception {
        if (batchField == null) {
            // Field "a" of Graphics is read by reflection once and cached.
            batchField = Graphics.class.getDeclaredField("a");
            batchField.setAccessible(true);
        }
        return (SpriteBatch) batchField.get(g);
    }

    /** xoay quanh diem (px, py), scale deu. */
    static void setMat(Graphics g, float deg, float s, float px, float py) throws Exception {
        // The first call captures the batch's current transform as identity, which resetMat
        // restores later.
        SpriteBatch sb = batch(g);
        if (identity == null) identity = new Matrix4(sb.getTransformMatrix());
        Matrix4 m = new Matrix4();
        float[] v = m.val;
        double r = Math.toRadians(deg);
        float c = s * (float) Math.cos(r);
        float ss = s * (float) Math.sin(r);
        v[Matrix4.M00] = c;
        v[Matrix4.M10] = ss;
        v[Matrix4.M01] = -ss;
        v[Matrix4.M11] = c;
        v[Matrix4.M22] = 1;
        v[Matrix4.M33] = 1;
        // Translation keeps the pivot fixed: x' = c*px - ss*py + px - c*px + ss*py = px, and
        // likewise for y.
        v[Matrix4.M03] = px - c * px + ss * py;
        v[Matrix4.M13] = py - ss * px - c * py;
        sb.setTransformMatrix(m);
    }

    /**
     * Loads the font once through Gdx.files.internal with the flip flag set; aaFail is set only if
     * the font object was never created, so a failure while setting filters keeps the font.
     */
    static BitmapFont aaFont() {
        if (aa == null && !aaFail) {
            try {
                Object files = Class.forName("com.badlogic.gdx.Gdx").getField("files").get(null);
                Object fh = files.getClass().getMethod("internal", String.class)
                        .invoke(files, "gameres/default.fnt");
                Class fileHandle = Class.forName("com.badlogic.gdx.files.FileHandle");
                aa = (BitmapFont) BitmapFont.class
                        .getConstructor(fileHandle, boolean.class).newInstance(fh, Boolean.TRUE);
                aa.getData().setScale(1f);
                // loc LINEAR cho texture cua font
                Class tf = Class.forName("com.badlogic.gdx.graphics.Texture$TextureFilter");
                Object lin = Enum.valueOf(tf, "Linear");
                Object regions = aa.getClass().getMethod("getRegions").invoke(aa);
                int rn = (Integer) regions.getClass().getField("size").get(regions);
                for (int i = 0; i < rn; i++) {
                    Object r = regions.getClass().getMethod("get", int.class).invoke(regions, i);
                    Object tex = r.getClass().getMethod("getTexture").invoke(r);
                    tex.getClass().getMethod("setFilter", tf, tf).invoke(tex, lin, lin);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                aaFail = aa == null;
            }
        }
        return aa;
    }

    /** Ve chu xoay quanh (cx, cy), co vien toi; dung font thuong neu khong nap duoc font. */
    static void label(Graphics g, String s, float cx, float cy, float a) throws Exception {
        // Without the font, the normal font is drawn inside the same rotation about the label
        // centre.
        BitmapFont f = aaFont();
        if (f == null) {
            setMat(g, a, 1f, cx, cy);
            Fonts.normal.drawString(g, s, (int) cx, (int) cy - Fonts.normal.getHeight() / 2, 2);
            resetMat(g);
            return;
        }
        SpriteBatch sb = batch(g);
        setMat(g, a, 1f, cx, cy);
        GlyphLayout lay = new GlyphLayout(f, s);
        float fx = cx - lay.width / 2f;
        float fy = cy - lay.height / 2f - 1f;
        boolean began = false;
        // If begin throws IllegalStateException, drawing continues and end is not called.
        try {
            GdxBatch.begin(sb);
            began = true;
        } catch (IllegalStateException ex) {
        }
        f.setColor(0.02f, 0.06f, 0.14f, 1f); // vien
        // Draws the dark outline at the 20 offsets within distance sqrt 5 of the centre, before
        // the white text on top.
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++)
            if ((dx != 0 || dy != 0) && dx * dx + dy * dy <= 5) f.draw(sb, s, fx + dx, fy + dy);
        f.setColor(1f, 1f, 1f, 1f);
        f.draw(sb, s, fx, fy);
        f.draw(sb, s, fx + 0.5f, fy); // lech nua pixel -> chu dam hon
        if (began) GdxBatch.end(sb);
        resetMat(g);
    }

    /** Ve chu phang (khong xoay) tai (cx, cy) voi ti le s0, co vien toi. */
    static void labelFlat(Graphics g, BitmapFont f, String s, int cx, int cy, float s0) throws Exception {
        SpriteBatch sb = batch(g);
        resetMat(g);
        // Changes the scale on the shared font; drawWheel sets it back to 1 after all labels.
        f.getData().setScale(s0);
        GlyphLayout lay = new GlyphLayout(f, s);
        float fx = Math.round(cx - lay.width / 2f);
        float fy = Math.round(cy - lay.height / 2f - 1f);
        boolean began = false;
        try {
            GdxBatch.begin(sb);
            began = true;
        } catch (IllegalStateException ex) {
        }
        // Outline radius is 2 at scale 0.6 and above, else 1, which gives the 8 neighbouring
        // offsets.
        int rr = s0 >= 0.6f ? 2 : 1;
        f.setColor(0.02f, 0.06f, 0.14f, 1f);
        for (int dx = -rr; dx <= rr; dx++) for (int dy = -rr; dy <= rr; dy++)
            if ((dx != 0 || dy != 0) && dx * dx + dy * dy <= rr * rr + 1) f.draw(sb, s, fx + dx, fy + dy);
        f.setColor(1f, 1f, 1f, 1f);
        f.draw(sb, s, fx, fy);
        if (began) GdxBatch.end(sb);
    }

    /**
     * Does nothing until setMat has captured the identity matrix.
     */
    static void resetMat(Graphics g) {
        try {
            if (identity != null) batch(g).setTransformMatrix(identity);
        } catch (Throwable ignore) {
        }
    }

    /** Ve vong: cac o mau, vanh, ten trong o va kim; h = o trung duoc to sang. */
    void drawWheel(Graphics g, int cx, int cy, int WH, byte[] box, String[] names, float ang, int h) {
        loadImg(WH >= 152 ? 2 : 1);
        int n = box.length;
        if (n == 0) {
            disc(g, cx, cy, WH + 2, 0xF7F09A);
        } else {
            float step = 360f / n;
            for (int i = 0; i < n; i++) {
                int col = PAL[i % PAL.length];
                // When n modulo 5 is 1, the last segment would match segment 0 beside it; example
                // n 6: index 5 would reuse PAL[0], so PAL[2] is used.
                if (n % PAL.length == 1 && i == n - 1) col = PAL[2];
                if (i == h) col = 0xFF4D4D; // o trung: sang
                g.setColor(col);
                arc(g, cx, cy, WH + 2, ang + i * step, step);
            }
        }
        try {
            if (imgRing != null) g.drawImage(imgRing, cx, cy, 3); // vanh
            float slot = n == 0 ? 360f : 360f / n;
            int pad = WH >= 152 ? 44 : 24;
            // Fallback radius if no candidate yields a positive scale.
            float fr0 = (WH + pad) / 2f + WH * 0.06f;
            BitmapFont af = aaFont();
            for (int i = 0; af != null && i < n; i++) {
                byte seg = box[i];
                String nm = seg >= 0 && seg < names.length && names[seg] != null ? names[seg] : "";
                if (nm.length() == 0) continue;
                double r = Math.toRadians(ang + i * slot + slot / 2f);
                float cosm = (float) Math.abs(Math.cos(r)), sinm = (float) Math.abs(Math.sin(r));
                float s0 = 1f;
                af.getData().setScale(s0);
                GlyphLayout lay = new GlyphLayout(af, nm);
                float lw = lay.width + 4, lh0 = lay.height + 4; // +vien
                // tim ban kinh dat ten voi ti le lon nhat ma van vua o
                float best = 0f, bestR = fr0;
                // Scans radii in 4 px steps; f1 fits the label across the segment arc, f2 fits it
                // radially between pad and the rim, and the smaller sets the scale.
                for (float rad = pad + 12; rad <= WH - 10; rad += 4) {
                    float arc = (float) (Math.toRadians(slot) * rad) * 0.92f;
                    float f1 = Math.min(1f, arc / (lw * sinm + lh0 * cosm));
                    float f2 = 2f * Math.min(rad - pad, WH - 6 - rad) / (lw * cosm + lh0 * sinm);
                    float f = Math.min(f1, f2);
                    // A candidate must beat the best by more than 0.01, so near ties keep the
                    // inner radius.
                    if (f > best + 0.01f) {
                        best = f;
                        bestR = rad;
                    }
                }
                // Names that would need a scale below 0.5 are left off.
                if (best < 0.5f) continue;
                float px = cx + (float) Math.cos(r) * bestR, py = cy + (float) Math.sin(r) * bestR;
                labelFlat(g, af, nm, Math.round(px), Math.round(py), best);
            }
            if (af != null) af.getData().setScale(1f); // tra ti le ve 1
            if (imgKim != null) g.drawImage(imgKim, cx, cy, 3);
        } catch (Throwable ex) {
            // The batch transform is restored if drawing a label fails midway.
            resetMat(g);
            ex.printStackTrace();
        }
    }

    // ====== lich su ======

    void drawHistory(Graphics g, int W, int H, int y, int lh) {
        Fonts.large.drawString(g, "LỊCH SỬ", W >> 1, y, 2);
        y += Fonts.large.getHeight() + 6;
        if (nHist == 0) Fonts.normal.drawString(g, "Chưa có lượt quay nào.", W >> 1, y, 2);
        // Entries are separated by 4 px and the loop stops once the next line would fall within 40
        // px of the bottom.
        for (int i = 0; i < nHist && y + lh <= H - 40; i++, y += 4) {
            String[] ln = Fonts.normal.wrap(hist[i], W - 20);
            for (int j = 0; j < ln.length; j++, y += lh) Fonts.normal.drawString(g, ln[j], W >> 1, y, 2);
        }
    }

    // ====== roi man hinh ======

    @Override
    public final void onClose() {
        // Renderer state is reset when the screen closes.
        Renderer.reset();
    }
}
