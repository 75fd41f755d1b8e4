/*
 * Runs a number-betting screen over a 100-cell grid numbered 00 to 99, reached through an extra
 * main-menu entry. It sends requests as packets tagged CMD and rebuilds its fields in poll
 * whenever ServerState.xsSeq changes. Each frame, update runs poll and then turns keys and touches
 * into point changes, cell picks, tab switches or result-page paging. paint draws the betting
 * grid, or for modes with zero picks a result table, and it records the hit-test geometry that
 * update reads on the next frame. Multi-pick modes form one ticket with a single point value,
 * while single-pick modes keep points per cell.
 */
package tuat;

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
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class XoSoUI extends Screen {

    /**
     * Command byte of every packet built by send. The first payload byte is the op: 0 is sent to
     * load state, 1 comes from bet, and 2 carries a result-page offset.
     */
    public static final byte CMD = -43;
    static final String MENU    = "SĂN SỐ";

    /**
     * Single screen instance, created lazily by menu. Act reads it, so soft keys do nothing until
     * an instance exists.
     */
    static XoSoUI inst;
    /**
     * Position where addMenu put MENU. While it is -1, menu rejects every selection.
     */
    static int menuIndex = -1;

    /**
     * loaded turns true after the first state reply is parsed and gates both input and paint. bet
     * checks open and member before sending.
     */
    boolean loaded, open, member;
    String period = "", close = "18:00", last = "", msg = "";
    /**
     * msgAt is when note last ran; paint shows msg only for 8000 ms after it.
     */
    long coins, msgAt;

    /**
     * Mode tables are parallel arrays indexed by slot, not by mode id. poll fills nModes slots, at
     * most 16, and modeIdx maps a mode id to its slot.
     */
    int nModes;
    final int[] modeIds   = new int[16];
    final int[] modePicks = new int[16];
    final int[] mMax = new int[16], mUsed = new int[16];
    final String[] mTab = new String[16], mRule = new String[16];
    final long[] mPoint = new long[16];
    /**
     * cur holds a mode id, not a slot. curLoaded stays false from switchMode until the next state
     * reply, and paint shows a loading line for tickets meanwhile.
     */
    int cur = 0;
    boolean curLoaded;

    /**
     * resBack counts result pages back from the newest, where 0 is newest. askResult never sends a
     * negative value, and readResult overwrites it with the value the server echoes.
     */
    int resBack;
    boolean resLoaded, resLive, resOlder, resNewer;
    String resTitle = "", resSum = "";
    int resGroups;
    final String[] resName = new String[10];
    final String[][] resNums = new String[10][];
    /**
     * Two-digit numbers the player holds on the shown result page; drawResult highlights result
     * entries whose last two digits are marked here.
     */
    final boolean[] mine = new boolean[100];
    /**
     * Time of the last result request. update re-requests page 0 every 5000 ms after it while
     * resLive is set.
     */
    long resReqAt;
    int navY;

    /**
     * Per-cell total points and highest status code of the player's existing tickets. Both are
     * rebuilt on every state reply and only colour the grid.
     */
    final int[] betPts  = new int[100];
    final byte[] betSt  = new byte[100];
    String tickets = "";

    /**
     * The player's unsent picks. spend is only meaningful in single-pick modes, where each
     * selected number carries its own points.
     */
    final int[] spend = new int[100];
    final boolean[] selected = new boolean[100];
    /**
     * focus is the cell whose points the controls edit, or -1. pts is the value being edited, kept
     * in 0..9999 by setPts. ticketPts is the single value for a multi-pick ticket.
     */
    int focus = -1;
    int pts = 0;
    int ticketPts = 0;

    /**
     * Binds the three soft keys to Act kinds 0, 1 and 2.
     */
    private XoSoUI() {
        leftCmd = new MenuItem("Đặt cược", new Act(0));
        centerCmd = new MenuItem("Bỏ chọn", new Act(1));
        rightCmd = new MenuItem("Trở ra", new Act(2));
    }

    /**
     * Maps a soft key to bet, to clear, or to showing the main menu, always acting on inst.
     */
    static final class Act implements MenuAction {
        final int kind;
        Act(int k) { this.kind = k; }
        @Override
        public void execute() {
            XoSoUI u = inst;
            if (u == null) return;
            if (kind == 0) u.bet();
            else if (kind == 1) u.clear();
            else Game.mainMenu.show();
        }
    }

    /**
     * Drops any existing MENU and "VÒNG QUAY" entries, then appends MENU and, when bit 0 of
     * ServerState.clientFlags is set, "VÒNG QUAY" after it, so repeated calls never duplicate
     * them. Example: ["A", MENU, "B"] with the bit set becomes ["A", "B", MENU, "VÒNG QUAY"] with
     * menuIndex 2. A null input, or any throwable, returns the input unchanged.
     */
    public static String[] addMenu(String[] menus) {
        try {
            if (menus == null) return menus;
            boolean vong = (ServerState.clientFlags & 1) != 0;
            int keep = 0;
            for (int i = 0; i < menus.length; i++) {
                if (MENU.equals(menus[i]) || "VÒNG QUAY".equals(menus[i])) continue;
                keep++;
            }
            String[] out = new String[keep + (vong ? 2 : 1)];
            int k = 0;
            for (int i = 0; i < menus.length; i++) {
                if (MENU.equals(menus[i]) || "VÒNG QUAY".equals(menus[i])) continue;
                out[k++] = menus[i];
            }
            // Both added entries always sit at the end, which is why menu can find the second one
            // at menuIndex + 1.
            out[keep] = MENU;
            if (vong) out[keep + 1] = "VÒNG QUAY";
            menuIndex = keep;
            return out;
        } catch (Throwable t) {
            return menus;
        }
    }

    /**
     * Returns true only when it handled the selection: type 0 with index menuIndex opens this
     * screen, and index menuIndex + 1 opens VongQuayUI only while the flag bit is set. With
     * menuIndex 2, index 3 is handled only when the bit is set.
     */
    public static boolean menu(int type, int index) {
        boolean vong = (ServerState.clientFlags & 1) != 0;
        if (type != 0 || menuIndex < 0 || (index != menuIndex && !(vong && index == menuIndex + 1))) return false;
        // The guard above already rejected index menuIndex + 1 when the flag bit is clear, so
        // reaching this point means the bit is set.
        if (index == menuIndex + 1) {
            try { VongQuayUI.open(); } catch (Throwable e) { e.printStackTrace(); return false; }
            return true;
        }
        try {
            if (inst == null) inst = new XoSoUI();
            inst.show();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resetting loaded makes paint show the loading text until a reply arrives. cur is kept, so
     * reopening the screen requests the tab used last.
     */
    public void show() {
        loaded = false;
        msg = "";
        clear();
        switchTo();
        // The reply is picked up later by poll in update, not here.
        send(0, cur);
    }

    /**
     * Returns 1 when cur is not in the mode table, for example before any reply. A value of 0
     * marks a result-only mode.
     */
    int pickCount() {
        int s = modeIdx(cur);
        return s < 0 ? 1 : modePicks[s];
    }
    String tab() {
        int s = modeIdx(cur);
        return s >= 0 && mTab[s] != null ? mTab[s] : "Vé";
    }
    /**
     * Linear search over the filled slots; returns -1 when the id is unknown.
     */
    int modeIdx(int mode) {
        for (int i = 0; i < nModes; i++) if (modeIds[i] == mode) return i;
        return -1;
    }

    /**
     * The payload is op byte, then mode byte, then a short offset for op 2. For op 1 it is either
     * a count followed by (number byte, points short) pairs, or for multi-pick modes a count of 1,
     * the number bytes, and then ticketPts. Example: single-pick with 07 at 5 points and 42 at 0
     * sends count 1, byte 7, short 5.
     */
    void send(int op, int mode) {
        try {
            Packet p = new Packet(CMD);
            p.writer().writeByte(op);
            p.writer().writeByte(mode);
            if (op == 2) p.writer().writeShort(resBack);
            if (op == 1) {
                if (pickCount() <= 1) {
                    // This count must equal the pairs written below, since both use the same
                    // selected-and-positive test.
                    p.writer().writeShort(count());
                    for (int i = 0; i < 100; i++)
                        if (selected[i] && spend[i] > 0) {
                            p.writer().writeByte(i);
                            p.writer().writeShort(spend[i]);
                        }
                } else {
                    // The number of number bytes is not written. It equals picked(), which bet has
                    // already required to match the mode's pick count.
                    p.writer().writeShort(1);
                    for (int i = 0; i < 100; i++) if (selected[i]) p.writer().writeByte(i);
                    p.writer().writeShort(ticketPts);
                }
            }
            NetSender.getInstance().send(p);
            // Exceptions are only printed, so a failed send leaves no note on screen.
            p.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True only for a known mode whose pick count is 0.
     */
    boolean resultView() {
        int s = modeIdx(cur);
        return s >= 0 && modePicks[s] == 0;
    }

    /**
     * A negative page is clamped to 0. Clearing resLoaded makes drawResult show loading text, and
     * resetting resReqAt restarts the 5-second live refresh.
     */
    void askResult(int back) {
        resBack = Math.max(0, back);
        resLoaded = false;
        resReqAt = System.currentTimeMillis();
        send(2, cur);
    }

    /**
     * Checks run in this order: loaded, not a result tab, betting open, member, then per-mode
     * limits. Each failure sets a note and sends nothing.
     */
    void bet() {
        if (!loaded) return;
        if (resultView()) { note("Chọn tab cược để đặt vé."); return; }
        if (!open) { note("Đã đóng cược, mở lại sau khi có kết quả."); return; }
        if (!member) { note("Săn số chỉ dành cho thành viên."); return; }
        int s = modeIdx(cur);
        // remain is the mode's limit minus what is already used, or 0 for an unknown mode.
        // Example: mMax 100 and mUsed 70 give 30, so three numbers at 12 points (36) are refused
        // with "còn 30".
        int remain = s < 0 ? 0 : mMax[s] - mUsed[s];
        int need = pickCount();
        if (need <= 1) {
            // Here count is 0 while picked is positive only when every selected number sits at 0
            // points.
            if (count() == 0) {
                note(picked() > 0 ? "Các số đã chọn đang 0 điểm, hãy tăng điểm trước."
                        : "Chạm vào các số muốn đặt trước.");
                return;
            }
            if (total() > remain) { note("Vượt hạn mức: hôm nay còn " + Math.max(0, remain) + " điểm."); return; }
        } else {
            // Multi-pick tickets need exactly the mode's pick count.
            if (picked() != need) {
                note(tab() + ": chọn đủ " + need + " số (đang chọn " + picked() + ").");
                return;
            }
            if (ticketPts <= 0) { note("Vé đang 0 điểm, hãy tăng điểm trước."); return; }
            if (ticketPts > remain) { note("Vượt hạn mức: hôm nay còn " + Math.max(0, remain) + " điểm."); return; }
        }
        // The picks are not cleared here; poll clears them when the reply message starts with the
        // confirmation prefix.
        send(1, cur);
    }

    /**
     * Only local picks are reset; betPts and betSt come from the server and stay as they are.
     */
    void clear() {
        for (int i = 0; i < 100; i++) { spend[i] = 0; selected[i] = false; }
        focus = -1;
        pts = 0;
        ticketPts = 0;
    }

    /**
     * picked counts selections whatever their points; count counts only those with positive
     * points, matching what send writes.
     */
    int picked() { int n = 0; for (int i = 0; i < 100; i++) if (selected[i]) n++; return n; }
    int count()  { int n = 0; for (int i = 0; i < 100; i++) if (selected[i] && spend[i] > 0) n++; return n; }
    /**
     * In multi-pick modes the ticket costs ticketPts once, not once per number.
     */
    int total()  {
        if (pickCount() > 1) return ticketPts;
        int t = 0; for (int i = 0; i < 100; i++) if (selected[i]) t += spend[i]; return t;
    }

    /**
     * Clamps to 0..9999: 9998 + 5 gives 9999, and 3 - 5 gives 0. In single-pick modes the value is
     * stored only when the focused cell is selected; otherwise pts changes on screen but belongs
     * to no number.
     */
    void setPts(int v) {
        pts = Math.max(0, Math.min(9999, v));
        if (pickCount() > 1) ticketPts = pts;
        else if (focus >= 0 && selected[focus]) spend[focus] = pts;
    }

    /**
     * Multi-pick: toggles a number, refusing new ones once the pick count is reached. Single-pick:
     * tapping 07 selects it at 0 points and focuses it; tapping 12 then moves focus; tapping 07
     * again refocuses it and loads its points; a further tap on 07 deselects it.
     */
    void tapNum(int i) {
        int need = pickCount();
        if (need > 1) {
            if (selected[i]) selected[i] = false;
            else if (picked() < need) selected[i] = true;
            else note(tab() + " chỉ chọn " + need + " số. Chạm số đã chọn để bỏ.");
            return;
        }
        if (!selected[i]) {
            selected[i] = true;
            // New picks start at 0 points even if pts was non-zero, so bet refuses them until
            // points are raised.
            spend[i] = 0;
            pts = 0;
            focus = i;
        } else if (focus == i) {
            selected[i] = false;
            spend[i] = 0;
            focus = -1;
        } else {
            focus = i;
            pts = spend[i];
        }
    }

    /**
     * A switch discards picks and the message. Result modes request page 0; other modes request
     * fresh state.
     */
    void switchMode(int mode) {
        if (mode == cur) return;
        cur = mode;
        curLoaded = false;
        clear();
        msg = "";
        // resultView reads the new cur against the mode table from the last reply.
        if (resultView()) askResult(0); else send(0, mode);
    }

    /**
     * Sets the message and restarts its 8-second display window.
     */
    void note(String m) { msg = m; msgAt = System.currentTimeMillis(); }

    /**
     * Last ServerState.xsSeq handled. Starting at -1 lets the first reply through.
     */
    int seen = -1;

    // Reads the latest server reply: type 0 is the betting state, type 1 a result page.
    void poll() {
        // Each sequence value is parsed once; new data under an unchanged sequence is not read.
        if (ServerState.xsSeq == seen || ServerState.xsData == null) return;
        seen = ServerState.xsSeq;
        try {
            DataInputStream d = new DataInputStream(
                    new ByteArrayInputStream(ServerState.xsData));
            // Any value other than 0 or 1 is ignored, but seen has already advanced, so that reply
            // is skipped for good.
            int ver = d.readByte();
            if (ver == 1) { readResult(d); return; }
            if (ver != 0) return;
            period = d.readUTF();
            open = d.readBoolean();
            close = d.readUTF();
            coins = d.readLong();
            member = d.readBoolean();
            last = d.readUTF();
            // Clamped to the 16-slot arrays, and the loop reads one record per slot.
            nModes = Math.min(16, d.readByte());
            for (int i = 0; i < nModes; i++) {
                modeIds[i] = d.readByte();
                mTab[i] = d.readUTF();
                modePicks[i] = d.readByte();
                mRule[i] = d.readUTF();
                mPoint[i] = d.readLong();
                mMax[i] = d.readShort();
                mUsed[i] = d.readShort();
            }
            // In every branch cur ends equal to c. Picks are cleared only when the server reports
            // a different mode from the one shown.
            int c = d.readByte();
            if (!resultView() || c != cur) {
                if (c != cur) clear();
                cur = c;
            }
            // Ticket records are rebuilt from zero on each reply. Each record holds a count k, k
            // number bytes, points, a status and a rank.
            for (int i = 0; i < 100; i++) { betPts[i] = 0; betSt[i] = 0; }
            StringBuffer sb = new StringBuffer();
            int n = d.readShort();
            for (int i = 0; i < n; i++) {
                int k = d.readByte();
                int[] pos = new int[k];
                // Number bytes are read unsigned, so positions 100..255 stay positive and are
                // skipped for the grid by the check below, while still appearing in the ticket
                // text.
                for (int j = 0; j < k; j++) pos[j] = d.readByte() & 0xFF;
                int vv = d.readShort();
                int st = d.readByte();
                int rank = d.readByte();
                // A multi-number ticket adds its points to each of its cells, and each cell keeps
                // the highest status. Example: 07 at 5 points with status 0, plus 07-12 at 3
                // points with status 2, gives betPts[7] = 8, betPts[12] = 3 and status 2 on both
                // cells.
                for (int j = 0; j < k; j++) if (pos[j] < 100) {
                    betPts[pos[j]] += vv;
                    if (st > betSt[pos[j]]) betSt[pos[j]] = (byte) st;
                }
                // Entries are joined by two spaces, numbers are zero-padded and joined by "-",
                // then come the points, for example "07-12: 3đ trượt".
                sb.append(sb.length() == 0 ? "" : "  ");
                for (int j = 0; j < k; j++) sb.append(j == 0 ? "" : "-").append(two(pos[j]));
                sb.append(": ").append(vv).append("đ");
                // The rank appears only for single-number tickets with status 1 and a rank above
                // 1.
                if (st == 1) sb.append(k == 1 && rank > 1 ? " trúng " + rank + " nháy" : " trúng");
                else if (st == 2) sb.append(" trượt");
                else if (st == 3) sb.append(" hoàn");
            }
            tickets = sb.toString();
            // A non-empty trailing message becomes the note, and a message starting with "Đã đặt"
            // also clears the current picks.
            String m = d.readUTF();
            if (m.length() > 0) {
                note(m);
                if (m.startsWith("Đã đặt")) clear();
            }
            // These flags are set only after the whole record is read, so an exception midway
            // leaves loaded as it was, even though some fields have already changed.
            loaded = true;
            curLoaded = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the page offset, title, live flag, up to 10 groups (each a name and a list of number
     * strings), the older and newer flags, the player's numbers and a summary line. mine is
     * cleared before it is refilled.
     */
    void readResult(DataInputStream d) throws IOException {
        resBack = d.readShort();
        resTitle = d.readUTF();
        resLive = d.readBoolean();
        resGroups = Math.min(10, d.readByte());
        for (int i = 0; i < resGroups; i++) {
            resName[i] = d.readUTF();
            int cnt = d.readByte();
            resNums[i] = new String[cnt];
            for (int j = 0; j < cnt; j++) resNums[i][j] = d.readUTF();
        }
        resOlder = d.readBoolean();
        resNewer = d.readBoolean();
        for (int i = 0; i < 100; i++) mine[i] = false;
        int n = d.readShort();
        for (int i = 0; i < n; i++) {
            // Read unsigned; values of 100 or more are dropped.
            int k = d.readByte() & 0xFF;
            if (k < 100) mine[k] = true;
        }
        resSum = d.readUTF();
        resLoaded = true;
    }

    /**
     * Parses the last two characters as an int, or returns -1 when the string is shorter or does
     * not parse. "12345" gives 45 and "7" gives -1. "-5" gives -5, which drawResult's range check
     * rejects.
     */
    static int tail2(String s) {
        try { return s.length() >= 2 ? Integer.parseInt(s.substring(s.length() - 2)) : -1; }
        catch (Exception e) { return -1; }
    }

    /**
     * Scales to billions, millions or thousands with one decimal. 1,250,000 gives trim(1.25),
     * where Math.round(12.5) is 13, so the result is "1,3tr"; 1500 gives "1,5k". Values below
     * 1000, including negatives, print as they are.
     */
    static String money(long v) {
        if (v >= 1000000000L) return trim(v / 1000000000.0) + " tỷ";
        if (v >= 1000000L) return trim(v / 1000000.0) + "tr";
        if (v >= 1000L) return trim(v / 1000.0) + "k";
        return String.valueOf(v);
    }
    /**
     * Rounds to one decimal with a comma separator and drops a zero decimal, so 2.0 gives "2".
     */
    static String trim(double d) {
        long t = Math.round(d * 10);
        return t % 10 == 0 ? String.valueOf(t / 10) : (t / 10) + "," + (t % 10);
    }
    static String two(int i) { return i < 10 ? "0" + i : String.valueOf(i); }

    /**
     * lastKey packs the touch point as x * 10000 + y so a repeat can be compared with one int.
     */
    int lastKey = -1;
    long lastAt;

    @Override
    public final void update() {
        poll();
        // While GameCanvas.inputSystem is set or GameCanvas.dialog is showing, keys and touches are left
        // alone.
        boolean modal = GameCanvas.inputSystem != null || (GameCanvas.dialog != null && GameCanvas.dialog.visible);
        boolean[] key = GameCanvas.inputKey;
        // On a result tab, key 4 pages to older results (resBack + 1) and key 6 to newer ones.
        // Keys 2 and 8 are cleared and do nothing here.
        if (loaded && !modal && resultView()) {
            if (key[4]) { key[4] = false; if (resOlder) askResult(resBack + 1); }
            if (key[6]) { key[6] = false; if (resNewer) askResult(resBack - 1); }
            key[2] = false;
            key[8] = false;
            // Live results refresh only on the newest page (resBack 0), at most every 5000 ms.
            if (resLive && resBack == 0 && System.currentTimeMillis() - resReqAt > 5000) {
                resReqAt = System.currentTimeMillis();
                send(2, cur);
            }
        } else if (loaded && !modal) {
            if (key[4]) { key[4] = false; setPts(pts - 1); }
            if (key[6]) { key[6] = false; setPts(pts + 1); }
            if (key[2]) { key[2] = false; setPts(pts + 5); }
            if (key[8]) { key[8] = false; setPts(pts - 5); }
        }
        int x = GameCanvas.xTouch, y = GameCanvas.yTouch;
        long now = System.currentTimeMillis();
        // Ignore the same touch point repeated within 250 ms
        boolean fresh = x * 10000 + y != lastKey || now - lastAt > 250;
        if (GameCanvas.onClick && loaded && !modal && fresh) {
            lastKey = x * 10000 + y;
            lastAt = now;
            int w = GameCanvas.width;
            // Tabs start at x = 6 and are tabW wide. With w = 240 and 3 modes, tabW is 76, so x =
            // 100 gives 94 / 76 = 1, the second tab. The hit band is 22 px, taller than the 20 px
            // drawn.
            if (nModes > 1 && y >= tabY && y < tabY + 22 && tabW > 0) {
                int i = (x - 6) / tabW;
                if (i >= 0 && i < nModes) switchMode(modeIds[i]);
            } else if (resultView()) {
                if (y >= navY && y < navY + 24) {
                    if (x < w / 2 && resOlder) askResult(resBack + 1);
                    else if (x >= w / 2 && resNewer) askResult(resBack - 1);
                }
            } else if (cellSize > 0 && x >= gridX && y >= gridY
                    && x < gridX + cellSize * 10 && y < gridY + cellSize * 10) {
                // Cell index is row * 10 + column. With gridX 10, gridY 100 and cellSize 22, a
                // touch at (60, 150) gives row 50 / 22 = 2 and column 50 / 22 = 2, so cell 22.
                int i = (y - gridY) / cellSize * 10 + (x - gridX) / cellSize;
                if (i >= 0 && i < 100) tapNum(i);
            } else if (y >= rowY && y < rowY + 26) {
                if (x < w / 2 - 40) setPts(pts - 1);
                else if (x > w / 2 + 40) setPts(pts + 1);
            } else if (y >= quickY && y < quickY + 24) {
                // Four equal cells from x = 10; Math.max keeps the divisor at least 1. With w =
                // 240 the cell is 55 px, so x = 130 gives 120 / 55 = 2, setting 10 points.
                int cell = Math.max(1, (w - 20) / 4);
                int i = (x - 10) / cell;
                int[] q = {1, 5, 10, 50};
                if (i >= 0 && i < 4) setPts(q[i]);
            }
        }
        // Runs after this screen has consumed its keys.
        super.update();
    }

    /**
     * Written by paint and read by update, so touches follow the last drawn frame. They stay 0
     * before the first full paint, and the cellSize > 0 test then disables grid hits.
     */
    int gridX, gridY, cellSize;
    int rowY, quickY, tabY, tabW;

    @Override
    public final void paint(Graphics g) {
        int w = GameCanvas.width, h = GameCanvas.height;
        g.setClip(0, 0, w, h);
        Background.paint(g);
        Renderer.paint(g);

        Fonts.large.drawString(g, MENU, w >> 1, 5, 2);
        int lh = Fonts.normal.getHeight() + 2;
        int y = 28;

        if (!loaded) {
            Fonts.normal.drawString(g, "Đang tải...", w >> 1, h / 3, 2);
            super.paint(g);
            return;
        }

        // An unknown mode paints as single-pick with a point value of 0.
        int s = modeIdx(cur);
        int picks = s < 0 ? 1 : modePicks[s];
        long pt = s < 0 ? 0 : mPoint[s];

        Fonts.normal.drawString(g, "Kỳ " + period + (open ? " - đóng cược " + close : " - đã đóng cược, chờ kết quả"),
                w >> 1, y, 2);
        y += lh;
        Fonts.normal.drawString(g, last, w >> 1, y, 2);
        y += lh + 2;

        // tabY is set even with one mode; tabW 0 then turns off tab hits in update.
        tabY = y;
        if (nModes > 1) {
            tabW = (w - 12) / nModes;
            for (int i = 0; i < nModes; i++) {
                int x = 6 + i * tabW;
                g.setColor(modeIds[i] == cur ? 0xFFC94A : 0xDDE6FF);
                g.fillRect(x + 1, y, tabW - 2, 20);
                g.setColor(0x3A4A7A);
                g.drawRect(x + 1, y, tabW - 3, 19);
                Fonts.normal.drawString(g, mTab[i], x + tabW / 2, y + 3, 2);
            }
            y += 24;
        } else tabW = 0;

        if (s >= 0) {
            String[] rl = Fonts.normal.wrap(mRule[s], w - 16);
            for (int i = 0; i < rl.length && i < 2; i++) {
                Fonts.normal.drawString(g, rl[i], w >> 1, y, 2);
                y += lh;
            }
        }
        y += 2;

        // Result modes return before the grid geometry is updated, so the old grid fields remain,
        // but update tests resultView before the grid.
        if (picks == 0) {
            drawResult(g, w, h, y, lh);
            super.paint(g);
            return;
        }

        // Cells are at most 36 px and fit in w - 12. With w = 240 the cell is 22 px and gridX is
        // (240 - 220) / 2 = 10.
        cellSize = Math.min((w - 12) / 10, 36);
        gridX = (w - cellSize * 10) / 2;
        gridY = y;
        for (int i = 0; i < 100; i++) {
            int cx = gridX + (i % 10) * cellSize;
            int cy = gridY + (i / 10) * cellSize;
            int bg = 0xF4F7FF;
            // The current selection colour overrides existing-ticket colours, which depend on
            // status 1, status 2, or anything else.
            if (betPts[i] > 0) bg = betSt[i] == 1 ? 0x5AD85A : (betSt[i] == 2 ? 0xC9C9C9 : 0x9EE6FF);
            if (selected[i]) bg = 0xFFC94A;
            g.setColor(bg);
            g.fillRect(cx + 1, cy + 1, cellSize - 2, cellSize - 2);
            g.setColor(selected[i] ? 0xC4640A : 0x3A4A7A);
            g.drawRect(cx + 1, cy + 1, cellSize - 3, cellSize - 3);
            // The focus ring and per-cell points exist only in single-pick modes.
            if (picks <= 1 && i == focus) {
                g.drawRect(cx + 2, cy + 2, cellSize - 5, cellSize - 5);
                g.drawRect(cx + 3, cy + 3, cellSize - 7, cellSize - 7);
            }
            if (picks <= 1 && selected[i]) {
                Fonts.normal.drawString(g, two(i), cx + cellSize / 2, cy + 2, 2);
                Fonts.small.drawString(g, spend[i] + "đ", cx + cellSize / 2, cy + cellSize - Fonts.small.getHeight() - 2, 2);
            } else {
                Fonts.normal.drawString(g, two(i), cx + cellSize / 2, cy + (cellSize - lh) / 2, 2);
            }
        }
        y = gridY + cellSize * 10 + 6;

        rowY = y;
        g.setColor(0xDDE6FF);
        g.fillRect(w / 2 - 80, y, 30, 24);
        g.fillRect(w / 2 + 50, y, 30, 24);
        g.setColor(0x3A4A7A);
        g.drawRect(w / 2 - 80, y, 29, 23);
        g.drawRect(w / 2 + 50, y, 29, 23);
        Fonts.normal.drawString(g, "-", w / 2 - 65, y + 5, 2);
        Fonts.normal.drawString(g, "+", w / 2 + 65, y + 5, 2);
        // Multi-pick shows the ticket value. Single-pick shows pts, prefixed with the number only
        // when the focused cell is selected.
        String spendTxt = picks > 1 ? "Vé: " + ticketPts + " điểm"
                : (focus >= 0 && selected[focus] ? ("Số " + two(focus) + ": ") : "") + pts + " điểm";
        Fonts.normal.drawString(g, spendTxt, w >> 1, y + 5, 2);
        y += 28;

        quickY = y;
        int qw = (w - 20) / 4;
        int[] q = {1, 5, 10, 50};
        int showPts = picks > 1 ? ticketPts : pts;
        for (int i = 0; i < 4; i++) {
            int x = 10 + i * qw;
            g.setColor(showPts == q[i] ? 0xFFC94A : 0xDDE6FF);
            g.fillRect(x + 2, y, qw - 4, 22);
            g.setColor(0x3A4A7A);
            g.drawRect(x + 2, y, qw - 5, 21);
            Fonts.normal.drawString(g, q[i] + " điểm", x + qw / 2, y + 4, 2);
        }
        y += 28;

        // Cost is points times the mode's mPoint, passed through money. A 10-point ticket with
        // mPoint 1000 shows "10k".
        String sum;
        if (picks > 1) {
            int pk = picked();
            sum = pk < picks ? (tab() + ": chọn đủ " + picks + " số (đang " + pk + "/" + picks + ")")
                    : ("Vé " + tab() + ": " + ticketPts + " điểm, " + money(ticketPts * pt) + " xu");
        } else {
            int c = count();
            sum = picked() == 0 ? "Chạm số để chọn, chỉnh điểm bằng nút hoặc phím mũi tên"
                    : ("Đã chọn " + c + " số, tổng " + total() + " điểm: " + money(total() * pt) + " xu");
        }
        Fonts.normal.drawString(g, sum, w >> 1, y, 2);
        y += lh;

        // The remaining allowance is shown as 0 rather than negative.
        if (s >= 0) {
            String lim = "Hôm nay còn " + Math.max(0, mMax[s] - mUsed[s]) + "/" + mMax[s] + " điểm"
                    + " - Xu: " + money(coins);
            Fonts.normal.drawString(g, lim, w >> 1, y, 2);
        }
        y += lh + 2;

        // A note stays on screen for 8000 ms after note was called.
        if (msg.length() > 0 && System.currentTimeMillis() - msgAt < 8000) {
            String[] ml = Fonts.normal.wrap(msg, w - 28);
            g.setColor(0xFFF4C2);
            g.fillRect(6, y - 2, w - 12, ml.length * lh + 4);
            g.setColor(0xC4640A);
            g.drawRect(6, y - 2, w - 13, ml.length * lh + 3);
            for (int i = 0; i < ml.length; i++) Fonts.normal.drawString(g, ml[i], w >> 1, y + i * lh, 2);
            y += ml.length * lh + 6;
        }

        String list = !curLoaded ? "Đang tải vé..."
                : (tickets.length() == 0 ? "Chưa có vé kỳ này." : ("Vé kỳ " + period + ": " + tickets));
        String[] tl = Fonts.normal.wrap(list, w - 24);
        // Ticket lines stop 40 px above the bottom edge, and lines that do not fit are not drawn.
        int limit = h - 40;
        for (int i = 0; i < tl.length && y + lh <= limit; i++, y += lh) Fonts.normal.drawString(g, tl[i], w >> 1, y, 2);

        super.paint(g);
    }

    /**
     * Draws one 26 px row per group, with a 34 px name column and the numbers sharing the rest
     * equally. Numbers whose last two digits are in mine get a highlight. It also stores navY,
     * which update uses to hit-test the paging buttons.
     */
    void drawResult(Graphics g, int w, int h, int y, int lh) {
        if (!resLoaded) {
            Fonts.normal.drawString(g, "Đang tải kết quả...", w >> 1, y + 40, 2);
            return;
        }
        Fonts.large.drawString(g, resTitle.toUpperCase(), w >> 1, y, 2);
        y += Fonts.large.getHeight() + 6;

        int gapW = 34;
        int rowH = 26;
        for (int i = 0; i < resGroups; i++) {
            // Only a first group named "ĐB" uses the large font.
            boolean special = i == 0 && "ĐB".equals(resName[i]);
            g.setColor(i % 2 == 0 ? 0xF4F7FF : 0xE3EBFF);
            g.fillRect(6, y, w - 12, rowH);
            g.setColor(0x3A4A7A);
            g.drawRect(6, y, w - 13, rowH - 1);
            g.drawLine(6 + gapW, y, 6 + gapW, y + rowH - 1);
            Fonts.normal.drawString(g, resName[i], 6 + gapW / 2, y + (rowH - lh) / 2 + 1, 2);
            String[] nums = resNums[i];
            int cnt = nums.length;
            // Math.max guards an empty group. Three numbers at w = 240 get (240 - 12 - 34) / 3 =
            // 64 px each.
            int nw = (w - 12 - gapW) / Math.max(1, cnt);
            for (int j = 0; j < cnt; j++) {
                int x = 6 + gapW + j * nw;
                int t2 = tail2(nums[j]);
                // The range check drops -1 from tail2 and any negative parse.
                if (t2 >= 0 && t2 < 100 && mine[t2]) {
                    g.setColor(0xFFC94A);
                    g.fillRect(x + 3, y + 3, nw - 6, rowH - 6);
                }
                (special ? Fonts.large : Fonts.normal)
                        .drawString(g, nums[j], x + nw / 2, y + (rowH - (special ? Fonts.large.getHeight() : lh)) / 2 + 1, 2);
            }
            y += rowH;
        }
        if (resGroups == 0) {
            Fonts.normal.drawString(g, "Chưa có kết quả.", w >> 1, y + 10, 2);
            y += 30;
        }

        y += 8;
        // The left button pages older and the right pages newer, each greyed when its flag is off.
        // The right label changes on the newest page.
        navY = y;
        g.setColor(resOlder ? 0xDDE6FF : 0xEEEEEE);
        g.fillRect(10, y, w / 2 - 15, 22);
        g.setColor(resNewer ? 0xDDE6FF : 0xEEEEEE);
        g.fillRect(w / 2 + 5, y, w / 2 - 15, 22);
        g.setColor(0x3A4A7A);
        g.drawRect(10, y, w / 2 - 16, 21);
        g.drawRect(w / 2 + 5, y, w / 2 - 16, 21);
        Fonts.normal.drawString(g, "Kỳ trước", 10 + (w / 2 - 15) / 2, y + 4, 2);
        Fonts.normal.drawString(g, resBack == 0 ? "Mới nhất" : "Kỳ sau", w / 2 + 5 + (w / 2 - 15) / 2, y + 4, 2);
        y += 30;

        // Lists every marked number zero-padded and wraps it to at most two lines.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 100; i++) if (mine[i]) sb.append(sb.length() == 0 ? "" : " ").append(two(i));
        if (sb.length() > 0) {
            String[] ml = Fonts.normal.wrap("Số của bạn (tô vàng khi về): " + sb, w - 24);
            for (int i = 0; i < ml.length && i < 2; i++) {
                Fonts.normal.drawString(g, ml[i], w >> 1, y, 2);
                y += lh;
            }
        }
        Fonts.normal.drawString(g, resSum, w >> 1, y, 2);
        y += lh;
        if (resLive) Fonts.normal.drawString(g, "Đang quay, tự cập nhật mỗi vài giây", w >> 1, y, 2);
    }

    @Override
    public final void onClose() {
        Renderer.reset();
    }
}
