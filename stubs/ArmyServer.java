// Plain stand-in for the game server, so the client can run and be tested on this machine;
// not the real server. Every answer comes from the requests, its accounts, rooms and rounds, and the
// operator's lines. Requests it handles (the sections below give the payloads): 1 login; -43 the lottery
// "SĂN SỐ" (0 state, 1 bet, 2 result page); -44 the wheel "VÒNG QUAY" (0 subscribe, 1 buy, 2 unsubscribe);
// 2..8 the rooms (list, join, leave, ready/seat, start, chat, tournament slot) and -45 10 room options;
// 9, 10, 21 the match (move, shot, leave); 11, 12, 13, 15 the shop, buying, upgrade and logout. It also
// sends 14 (a link), 16 (the balance after each change of it), 20 (the item catalog) and the -45 tournament
// messages. Every other command is logged and ignored.
//
// Run: java stubs/ArmyServer.java [port]            (default port 8190)
// System properties (java -Dname=value stubs/ArmyServer.java ...):
//   army.wheel=false    turn the wheel off (clientFlags bit 1), default on
//   army.speedcap=N     speedCap sent at login, default 0
//   army.nodelay=N      netNoDelay sent at login, default 1
//   army.xsperiod=S     lottery period length in seconds, default 300. Betting closes min(30, S/2) s before the
//                       period ends; the period is drawn then, live for half that gap (at most 20 s), and settled,
//                       so its won and lost tickets show under it until the next period opens with none
//   army.xsmember=false the player is not a member (cannot bet), default true
//   army.vqround=S      wheel round length in seconds, default 60; buying closes min(5, S/2) s before the spin
//   army.link=K:URL     after login send link kind K (0 ask, 1 open and quit, 2 open) and URL (cmd 14)
//   army.blind=true     matches start blind
//   army.clans=A:1,B:2  the clan of each named player (others have none)
//
// Operator lines on standard input, one a line, ROOM being a room id (1..4; 3 is the tournament room):
//   say ROOM TEXT              the tournament room's announcement (-45 3)
//   score ROOM R RED BLUE NEED its score banner (-45 4; shown while NEED > 0)
//   flags ROOM N               its tournament flags in -45 0 (bit 1: no aim line)
//   cheer ROOM NAME TEXT       a chat line (cmd 7) from NAME, someone outside the room, in any room
// Each goes at once to everyone in the room; a later joiner gets the announcement, score and flags.
// An unknown or malformed line is logged and ignored.
//
// Framing both ways: byte cmd, int length (big-endian), then length payload bytes.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class ArmyServer {
    static final boolean WHEEL = !"false".equals(System.getProperty("army.wheel"));
    static final int SPEED_CAP = Integer.getInteger("army.speedcap", 0);
    static final int NO_DELAY = Integer.getInteger("army.nodelay", 1);
    static final int XS_PERIOD = Math.max(1, Integer.getInteger("army.xsperiod", 300));
    static final boolean XS_MEMBER = !"false".equals(System.getProperty("army.xsmember"));
    static final int VQ_ROUND = Math.max(1, Integer.getInteger("army.vqround", 60));
    static final int XS_GAP = Math.min(30, XS_PERIOD / 2);  // seconds between the close of betting and the period's end
    static final int XS_LIVE = Math.min(20, XS_GAP / 2);    // seconds a draw is shown live, from the close
    static final int VQ_LOCK = Math.min(5, VQ_ROUND / 2);   // seconds between the end of buying and the spin
    static final Map<String, Integer> CLANS = new HashMap<>(); // army.clans=NAME:ID,...
    static {
        for (String e : System.getProperty("army.clans", "").split(",")) {
            int i = e.lastIndexOf(':');
            if (i > 0) CLANS.put(e.substring(0, i).trim(), Integer.parseInt(e.substring(i + 1).trim()));
        }
    }

    static final byte CMD_LOGIN = 1, CMD_XOSO = -43, CMD_WHEEL = -44;
    static final int XS_KEEP = 10;          // draws kept for result pages
    static final long VQ_PRICE = 1000;      // xu per wheel point
    static final int VQ_MAX_PTS = 50;       // points one player may hold in a round
    static final int VQ_MAX_PLAYERS = 41;   // the client holds at most 41 participants and spin names
    static final int VQ_CELLS = 120;        // about this many wheel cells at most
    static final int VQ_HISTORY = 16;

    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HHMMSS = DateTimeFormatter.ofPattern("HH:mm:ss");

    // ---------------------------------------------------------------- state

    static final class Account {
        final int id;
        final String name;
        final int clan; // 0: none
        long money = 100000;
        int gold = 500;
        int level = UP_BASE;
        boolean left; // the player's facing, from his last move or shot
        LocalDate usedDay = LocalDate.now();
        final Map<Integer, Integer> used = new HashMap<>(); // lottery points used today, by mode

        Account(int id, String name) { this.id = id; this.name = name; clan = CLANS.getOrDefault(name, 0); }

        int usedToday(int mode) {
            if (!LocalDate.now().equals(usedDay)) { usedDay = LocalDate.now(); used.clear(); }
            return used.getOrDefault(mode, 0);
        }
    }

    record Mode(int id, String tab, int picks, String rule, long point, int limit, int pay) {}

    static final List<Mode> MODES = List.of(
            new Mode(0, "Lô", 1, "Chọn số 00-99, trúng khi trùng 2 số cuối của một giải, mỗi nháy ăn 80 lần.", 1000, 200, 80),
            new Mode(1, "Xiên 2", 2, "Chọn 2 số, trúng khi cả 2 số cùng về trong 2 số cuối các giải, ăn 15 lần.", 2000, 100, 15),
            new Mode(9, "Kết quả", 0, "Kết quả các kỳ gần đây, số của bạn được tô vàng.", 0, 0, 0));

    static final class Ticket {
        final Account acc;
        final long period;
        final Mode mode;
        final int[] nums;
        final int pts;
        int status, rank; // status 0 waiting, 1 won, 2 lost, 3 refunded
        long paid;

        Ticket(Account acc, long period, Mode mode, int[] nums, int pts) {
            this.acc = acc; this.period = period; this.mode = mode; this.nums = nums; this.pts = pts;
        }
    }

    /** A period's draw: live from its close for XS_LIVE seconds, its groups shown from the last one up, then settled. */
    static final class Draw {
        final long period, at;
        final String[] names;
        final String[][] nums;
        boolean settled;

        Draw(long period, long at, String[] names, String[][] nums) {
            this.period = period; this.at = at; this.names = names; this.nums = nums;
        }

        /** How many groups are shown at now: one more each equal part of the live phase. */
        int shown(long now) {
            return settled ? names.length : (int) Math.min(names.length, 1 + (now - at) * names.length / Math.max(1, XS_LIVE * 1000L));
        }
    }

    record Out(Client to, int cmd, byte[] data) {}

    final Random rnd = new Random();
    final Map<String, Account> accounts = new HashMap<>();
    final Set<Client> clients = new LinkedHashSet<>(); // logged in
    int nextId = 1000;

    final List<Ticket> tickets = new ArrayList<>();
    final List<Draw> draws = new ArrayList<>(); // newest first
    long drawnUpTo = periodIdx(System.currentTimeMillis()) - 1;

    int round = 1;
    long roundEnd = System.currentTimeMillis() + VQ_ROUND * 1000L;
    boolean lockSent; // the subscribers were told that buying closed this round
    final LinkedHashMap<Account, Integer> joined = new LinkedHashMap<>();
    final Set<Client> subs = new LinkedHashSet<>();
    int spinCount, spinId, spinWinner = -1, spinSeg = -1; // spin id 0: none yet (the client replays ids above a known one)
    String[] spinNames = {};
    int[] spinPts = {};
    byte[] spinCells = {};
    String spinText = "";
    final Deque<String> history = new ArrayDeque<>();

    // ---------------------------------------------------------------- network

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8190;
        ArmyServer server = new ArmyServer();
        Thread timer = new Thread(server::timerLoop, "timer");
        timer.setDaemon(true);
        timer.start();
        Thread op = new Thread(() -> server.operatorLoop(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))), "operator");
        op.setDaemon(true);
        op.start();
        try (ServerSocket ss = new ServerSocket(port)) {
            log("[start] port=" + port + " wheel=" + WHEEL + " speedcap=" + SPEED_CAP + " nodelay=" + NO_DELAY
                    + " xsperiod=" + XS_PERIOD + "s xsmember=" + XS_MEMBER + " vqround=" + VQ_ROUND + "s");
            while (true) {
                Client c = new Client(server, ss.accept());
                new Thread(c::run, "client-" + c.sock.getPort()).start();
            }
        }
    }

    static void log(String s) { OUT.println(s); }

    static void deliver(List<Out> outs) {
        for (Out o : outs) {
            try {
                o.to.send(o.cmd, o.data);
            } catch (IOException e) {
                log("[send] failed to " + o.to.who() + ": " + e.getMessage());
            }
        }
    }

    static final class Client {
        final ArmyServer server;
        final Socket sock;
        final DataInputStream in;
        final DataOutputStream out;
        volatile Account acc;

        Client(ArmyServer server, Socket sock) throws IOException {
            this.server = server;
            this.sock = sock;
            in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
        }

        String who() { Account a = acc; return a == null ? "?" : a.name; }

        synchronized void send(int cmd, byte[] data) throws IOException {
            out.writeByte(cmd);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        void run() {
            log("[conn] " + sock.getRemoteSocketAddress());
            try (sock) {
                while (true) {
                    int cmd = in.readByte();
                    int len = in.readInt();
                    if (len < 0 || len > (1 << 20)) throw new IOException("bad length " + len);
                    byte[] data = new byte[len];
                    in.readFully(data);
                    List<Out> outs = new ArrayList<>();
                    String what = server.handle(this, cmd, data, outs);
                    log("[req] user=" + who() + " cmd=" + cmd + " " + what);
                    deliver(outs);
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                log("[conn] " + who() + ": " + e.getMessage());
            } finally {
                synchronized (server) { server.subs.remove(this); server.clients.remove(this); }
                server.drop(this);
                log("[bye] user=" + who());
            }
        }
    }

    /** A payload being built. */
    static final class Buf extends DataOutputStream {
        Buf() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }

    synchronized String handle(Client c, int cmd, byte[] data, List<Out> outs) {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (cmd == CMD_LOGIN) return login(c, d, outs);
            if (c.acc == null) return "len=" + data.length + " -> ignored (not logged in)";
            if (cmd == CMD_XOSO) return xoso(c, d, outs);
            if (cmd == CMD_WHEEL) return wheel(c, d, outs);
            if (cmd >= CMD_SHOP && cmd <= CMD_LOGOUT && cmd != CMD_LINK) return shop(c, cmd, d, outs);
            if (cmd >= CMD_ROOMS && cmd <= CMD_REGISTER || cmd == CMD_CUP) return room(c, cmd, d, outs);
            if (cmd == CMD_MOVE || cmd == CMD_FIRE || cmd == CMD_QUIT) return fight(c, cmd, d, outs);
        } catch (IOException e) {
            outs.clear();
            return "len=" + data.length + " -> ignored (bad payload: " + e + ")";
        }
        return "len=" + data.length + " -> ignored (unknown cmd)";
    }

    void timerLoop() {
        while (true) {
            try {
                Thread.sleep(250);
                deliver(tick());
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                log("[timer] " + e);
            }
        }
    }

    synchronized List<Out> tick() throws IOException {
        long now = System.currentTimeMillis();
        List<Out> outs = new ArrayList<>();
        while (now >= closesAt(drawnUpTo + 1)) draw(++drawnUpTo);
        for (Draw d : draws) if (!d.settled && now >= d.at + XS_LIVE * 1000L) settle(d, outs);
        if (now >= roundEnd || now >= buyEnd() && !lockSent) {
            lockSent = true;
            if (now >= roundEnd) {
                roundEnd = now + VQ_ROUND * 1000L; // with nobody in the round this only restarts the countdown
                lockSent = false;
                if (!joined.isEmpty()) {
                    spin(outs);
                    round++;
                    joined.clear();
                }
            }
            for (Client s : subs) outs.add(new Out(s, CMD_WHEEL, wheelState(s.acc, "")));
            if (!subs.isEmpty()) log("[push] wheel state to " + subs.size() + " subscriber(s)");
        }
        return outs;
    }

    // ---------------------------------------------------------------- login, cmd 1

    String login(Client c, DataInputStream d, List<Out> outs) throws IOException {
        String name = d.readUTF().trim();
        if (name.isEmpty()) name = "Khách";
        Account a = accounts.get(name);
        if (a == null) accounts.put(name, a = new Account(nextId++, name));
        c.acc = a;
        clients.add(c);
        int flags = WHEEL ? 1 : 0;
        Buf b = new Buf();
        b.writeInt(a.id);
        b.writeUTF(a.name);
        b.writeLong(a.money);
        b.writeInt(a.gold);
        b.writeInt(flags);
        b.writeInt(SPEED_CAP);
        b.writeInt(NO_DELAY);
        outs.add(new Out(c, CMD_LOGIN, b.bytes()));
        outs.add(new Out(c, CMD_CATALOG, catalog()));
        outs.add(new Out(c, CMD_UPGRADE, upgradeInfo(a, "")));
        if (LINK != null) {
            Buf l = new Buf();
            l.writeByte(Integer.parseInt(LINK.substring(0, LINK.indexOf(':'))));
            l.writeUTF(LINK.substring(LINK.indexOf(':') + 1));
            outs.add(new Out(c, CMD_LINK, l.bytes()));
        }
        return "name=" + name + " -> id=" + a.id + " money=" + a.money + " gold=" + a.gold + " flags=" + flags;
    }

    // ---------------------------------------------------------------- lottery, cmd -43

    static long periodIdx(long ms) { return ms / 1000 / XS_PERIOD; }

    static LocalDateTime at(long sec) { return LocalDateTime.ofInstant(Instant.ofEpochSecond(sec), ZoneId.systemDefault()); }

    /** e.g. "20261215-3": the day the period starts and its number within that day. */
    static String periodId(long idx) {
        LocalDateTime start = at(idx * XS_PERIOD);
        return start.format(DAY) + "-" + (start.toLocalTime().toSecondOfDay() / XS_PERIOD + 1);
    }

    /** Betting closes XS_GAP s before the period ends, and the period is drawn then. */
    static long closesAt(long idx) { return ((idx + 1) * XS_PERIOD - XS_GAP) * 1000L; }

    static String closeText(long idx) { return at(closesAt(idx) / 1000).format(HHMMSS); }

    static boolean isOpen(long ms) { return ms < closesAt(periodIdx(ms)); }

    static Mode mode(int id) {
        for (Mode m : MODES) if (m.id == id) return m;
        return null;
    }

    String xoso(Client c, DataInputStream d, List<Out> outs) throws IOException {
        int op = d.readByte();
        int modeId = d.readByte();
        Account a = c.acc;
        if (op == 2) {
            int back = d.readShort();
            outs.add(new Out(c, CMD_XOSO, resultPage(a, back)));
            return "op=2 mode=" + modeId + " back=" + back + " -> result page, " + draws.size() + " draw(s) kept";
        }
        if (op != 0 && op != 1) return "op=" + op + " -> ignored (unknown op)";
        Mode m = mode(modeId);
        long before = a.money;
        String msg = op == 1 ? bet(a, m, d) : "";
        if (a.money != before) sendMoney(a, outs);
        Mode shown = m != null ? m : MODES.get(0);
        outs.add(new Out(c, CMD_XOSO, xsState(a, shown, msg)));
        return "op=" + op + " mode=" + modeId + " -> state period=" + periodId(periodIdx(System.currentTimeMillis()))
                + " coins=" + a.money + (msg.isEmpty() ? "" : " msg=\"" + msg + "\"");
    }

    /** Reads a bet as XoSoUI.send writes it, checks it and records the tickets; returns the message for the player. */
    String bet(Account a, Mode m, DataInputStream d) throws IOException {
        if (m == null || m.picks == 0) return "Chọn tab cược để đặt vé.";
        int n = d.readShort();
        List<int[]> nums = new ArrayList<>();
        List<Integer> pts = new ArrayList<>();
        if (m.picks <= 1) {
            for (int i = 0; i < n; i++) {
                nums.add(new int[] {d.readUnsignedByte()});
                pts.add((int) d.readShort());
            }
        } else if (n > 0) {
            int[] t = new int[m.picks];
            for (int j = 0; j < t.length; j++) t[j] = d.readUnsignedByte();
            nums.add(t);
            pts.add((int) d.readShort());
        }
        long now = System.currentTimeMillis();
        long idx = periodIdx(now);
        if (!isOpen(now)) return "Kỳ " + periodId(idx) + " đã đóng cược, mở lại sau khi có kết quả.";
        if (!XS_MEMBER) return "Săn số chỉ dành cho thành viên.";
        if (nums.isEmpty()) return "Chưa chọn số nào.";
        for (int[] t : nums) {
            if (Arrays.stream(t).anyMatch(x -> x > 99)) return "Số không hợp lệ, chỉ từ 00 đến 99.";
            if (Arrays.stream(t).distinct().count() != t.length) return m.tab() + ": các số phải khác nhau.";
        }
        long total = 0;
        for (int p : pts) {
            if (p <= 0) return "Điểm phải lớn hơn 0.";
            total += p;
        }
        int remain = m.limit - a.usedToday(m.id);
        if (total > remain) return "Vượt hạn mức: hôm nay còn " + Math.max(0, remain) + " điểm.";
        long cost = total * m.point;
        if (a.money < cost) return "Không đủ xu: cần " + money(cost) + " xu, bạn có " + money(a.money) + " xu.";
        a.money -= cost;
        a.used.merge(m.id, (int) total, Integer::sum);
        for (int i = 0; i < nums.size(); i++) tickets.add(new Ticket(a, idx, m, nums.get(i), pts.get(i)));
        return "Đã đặt " + nums.size() + " vé, trừ " + money(cost) + " xu.";
    }

    byte[] xsState(Account a, Mode cur, String msg) throws IOException {
        long now = System.currentTimeMillis();
        long idx = periodIdx(now);
        Buf b = new Buf();
        b.writeByte(0);
        b.writeUTF(periodId(idx));
        b.writeBoolean(isOpen(now));
        b.writeUTF(closeText(idx));
        b.writeLong(a.money);
        b.writeBoolean(XS_MEMBER);
        Draw last = draws.isEmpty() ? null : draws.get(0);
        b.writeUTF(last == null ? "Chưa có kết quả kỳ trước" : !last.settled ? "Kỳ " + periodId(last.period) + " đang quay"
                : "Kỳ " + periodId(last.period) + " ĐB " + last.nums[0][0]);
        b.writeByte(MODES.size());
        for (Mode m : MODES) {
            b.writeByte(m.id);
            b.writeUTF(m.tab);
            b.writeByte(m.picks);
            b.writeUTF(m.rule);
            b.writeLong(m.point);
            b.writeShort(m.limit);
            b.writeShort(a.usedToday(m.id));
        }
        b.writeByte(cur.id);
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : tickets) if (t.acc == a && t.mode == cur && t.period == idx) mine.add(t);
        b.writeShort(mine.size());
        for (Ticket t : mine) {
            b.writeByte(t.nums.length);
            for (int x : t.nums) b.writeByte(x);
            b.writeShort(t.pts);
            b.writeByte(t.status);
            b.writeByte(t.rank);
        }
        b.writeUTF(msg);
        return b.bytes();
    }

    byte[] resultPage(Account a, int back) throws IOException {
        Buf b = new Buf();
        b.writeByte(1);
        if (draws.isEmpty()) {
            b.writeShort(0);
            b.writeUTF("Chưa có kết quả");
            b.writeBoolean(false);
            b.writeByte(0);
            b.writeBoolean(false);
            b.writeBoolean(false);
            b.writeShort(0);
            b.writeUTF("Kết quả đầu tiên lúc " + closeText(periodIdx(System.currentTimeMillis())));
            return b.bytes();
        }
        back = Math.max(0, Math.min(draws.size() - 1, back));
        Draw dr = draws.get(back);
        b.writeShort(back);
        b.writeUTF("Kết quả kỳ " + periodId(dr.period));
        b.writeBoolean(!dr.settled);
        int shown = dr.shown(System.currentTimeMillis());
        b.writeByte(shown);
        for (int g = dr.names.length - shown; g < dr.names.length; g++) {
            b.writeUTF(dr.names[g]);
            b.writeByte(dr.nums[g].length);
            for (String s : dr.nums[g]) b.writeUTF(s);
        }
        b.writeBoolean(back < draws.size() - 1);
        b.writeBoolean(back > 0);
        TreeSet<Integer> nums = new TreeSet<>();
        int count = 0, won = 0;
        long paid = 0;
        for (Ticket t : tickets) {
            if (t.acc != a || t.period != dr.period) continue;
            for (int x : t.nums) nums.add(x);
            count++;
            if (t.status == 1) { won++; paid += t.paid; }
        }
        b.writeShort(nums.size());
        for (int x : nums) b.writeByte(x);
        b.writeUTF(count == 0 ? "Bạn không có vé kỳ này" : !dr.settled ? "Bạn có " + count + " vé kỳ này, chờ kết quả"
                : "Bạn trúng " + won + "/" + count + " vé" + (won > 0 ? ", nhận " + money(paid) + " xu" : ""));
        return b.bytes();
    }

    /** Draws the numbers of a period whose betting has closed; they are shown live, then settle. */
    void draw(long idx) {
        String[] names = {"ĐB", "G1", "G2", "G3"};
        int[][] shape = {{1, 5}, {1, 5}, {2, 5}, {3, 4}}; // how many numbers, how many digits
        String[][] nums = new String[names.length][];
        for (int g = 0; g < names.length; g++) {
            nums[g] = new String[shape[g][0]];
            for (int j = 0; j < nums[g].length; j++) {
                nums[g][j] = String.format("%0" + shape[g][1] + "d", rnd.nextInt((int) Math.pow(10, shape[g][1])));
            }
        }
        draws.add(0, new Draw(idx, closesAt(idx), names, nums));
        while (draws.size() > XS_KEEP) draws.remove(draws.size() - 1);
        long oldest = draws.get(draws.size() - 1).period;
        tickets.removeIf(t -> t.period < oldest);
        log("[draw] period=" + periodId(idx) + " live for " + XS_LIVE + "s");
    }

    /** Ends a draw's live phase: settles its tickets and pays the winners. */
    void settle(Draw d, List<Out> outs) throws IOException {
        d.settled = true;
        int[] tails = new int[100];
        for (String[] g : d.nums) for (String n : g) tails[Integer.parseInt(n) % 100]++;
        int settled = 0;
        long paidAll = 0;
        Set<Account> paid = new LinkedHashSet<>();
        for (Ticket t : tickets) {
            if (t.period != d.period || t.status != 0) continue;
            int rank = Integer.MAX_VALUE;
            for (int x : t.nums) rank = Math.min(rank, tails[x]);
            t.rank = rank;
            t.status = rank > 0 ? 1 : 2;
            // single numbers pay per time the number came; a multi-number ticket pays once
            t.paid = rank == 0 ? 0 : t.pts * t.mode.point() * t.mode.pay() * (t.nums.length == 1 ? rank : 1);
            t.acc.money += t.paid;
            if (t.paid > 0) paid.add(t.acc);
            paidAll += t.paid;
            settled++;
        }
        for (Account a : paid) sendMoney(a, outs);
        log("[settle] period=" + periodId(d.period) + " ĐB=" + d.nums[0][0] + " settled=" + settled + " paid=" + paidAll);
    }

    // ---------------------------------------------------------------- wheel, cmd -44

    String wheel(Client c, DataInputStream d, List<Out> outs) throws IOException {
        int op = d.readByte();
        Account a = c.acc;
        if (op == 0) {
            subs.add(c);
            outs.add(new Out(c, CMD_WHEEL, wheelState(a, "")));
            return "op=0 -> subscribed, state round=" + round + " players=" + joined.size();
        }
        if (op == 2) {
            subs.remove(c);
            return "op=2 -> unsubscribed";
        }
        if (op != 1) return "op=" + op + " -> ignored (unknown op)";
        int p = d.readInt();
        String why = refusal(a, p);
        String msg;
        if (why == null) {
            long cost = p * VQ_PRICE;
            a.money -= cost;
            joined.merge(a, p, Integer::sum);
            msg = "Đã mua " + p + " điểm, trừ " + money(cost) + " xu. Bạn có " + joined.get(a) + " điểm lượt này.";
            for (Client s : subs) if (s != c) outs.add(new Out(s, CMD_WHEEL, wheelState(s.acc, "")));
            sendMoney(a, outs);
        } else {
            msg = "Không mua được: " + why;
        }
        outs.add(0, new Out(c, CMD_WHEEL, wheelState(a, msg)));
        return "op=1 points=" + p + " -> \"" + msg + "\"" + (outs.size() > 1 ? " pushed to " + (outs.size() - 1) : "");
    }

    /** Why this player cannot buy p points now, or null when he can. */
    String refusal(Account a, int p) {
        int mine = joined.getOrDefault(a, 0);
        if (System.currentTimeMillis() >= buyEnd()) return "đã khoá mua, chờ lượt quay.";
        if (p <= 0) return "số điểm phải lớn hơn 0.";
        if (mine == 0 && joined.size() >= VQ_MAX_PLAYERS) return "lượt này đã đủ " + VQ_MAX_PLAYERS + " người.";
        if (mine + p > VQ_MAX_PTS) return "mỗi lượt tối đa " + VQ_MAX_PTS + " điểm, bạn còn mua được " + (VQ_MAX_PTS - mine) + " điểm.";
        if (a.money < p * VQ_PRICE) return "không đủ xu, cần " + money(p * VQ_PRICE) + " xu.";
        return null;
    }

    /** Buying closes VQ_LOCK seconds before the spin. */
    long buyEnd() { return roundEnd - VQ_LOCK * 1000L; }

    byte[] wheelState(Account a, String msg) throws IOException {
        long now = System.currentTimeMillis();
        boolean open = now < buyEnd();
        String why = refusal(a, 1);
        int mine = joined.getOrDefault(a, 0);
        int total = joined.values().stream().mapToInt(Integer::intValue).sum();
        Buf b = new Buf();
        b.writeByte(0);
        b.writeUTF("Lượt #" + round);
        // seconds until buying closes, or while it is closed until the spin
        b.writeInt((int) Math.max(0, ((open ? buyEnd() : roundEnd) - now + 999) / 1000));
        b.writeBoolean(open);
        b.writeLong(VQ_PRICE);
        b.writeInt(VQ_MAX_PTS);
        b.writeLong(a.money);
        b.writeBoolean(why == null);
        b.writeUTF("Giá " + money(VQ_PRICE) + " xu/điểm, mỗi người tối đa " + VQ_MAX_PTS + " điểm mỗi lượt."
                + (why == null ? "" : " Chưa mua được: " + why));
        b.writeInt(mine);
        b.writeInt(total);
        b.writeShort(joined.size());
        for (Map.Entry<Account, Integer> e : joined.entrySet()) {
            b.writeUTF(e.getKey().name);
            b.writeInt(e.getValue());
            b.writeBoolean(e.getKey() == a);
        }
        b.writeInt(spinId);
        b.writeShort(spinNames.length);
        for (int i = 0; i < spinNames.length; i++) {
            b.writeUTF(spinNames[i]);
            b.writeInt(spinPts[i]);
        }
        b.writeShort(spinWinner);
        b.writeShort(spinCells.length);
        b.write(spinCells);
        b.writeShort(spinSeg);
        b.writeUTF(spinText);
        b.writeByte(history.size());
        for (String h : history) b.writeUTF(h);
        b.writeUTF(msg);
        return b.bytes();
    }

    /** Ends the round: draws a winner weighted by points, lays out the cells and pays the pot. */
    void spin(List<Out> outs) throws IOException {
        List<Account> who = new ArrayList<>(joined.keySet());
        int n = who.size();
        String[] names = new String[n];
        int[] pts = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            names[i] = who.get(i).name;
            pts[i] = joined.get(who.get(i));
            total += pts[i];
        }
        int r = rnd.nextInt(total), winner = 0;
        while (r >= pts[winner]) r -= pts[winner++];

        double step = total <= VQ_CELLS ? 1 : total / (double) VQ_CELLS;
        List<Byte> cells = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int w = Math.max(1, (int) Math.round(pts[i] / step));
            for (int j = 0; j < w; j++) cells.add((byte) i);
        }
        Collections.shuffle(cells, rnd);
        List<Integer> winCells = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) if (cells.get(i) == winner) winCells.add(i);

        long pot = total * VQ_PRICE;
        who.get(winner).money += pot;
        sendMoney(who.get(winner), outs);
        spinId = ++spinCount;
        spinNames = names;
        spinPts = pts;
        spinWinner = winner;
        spinCells = new byte[cells.size()];
        for (int i = 0; i < spinCells.length; i++) spinCells[i] = cells.get(i);
        spinSeg = winCells.get(rnd.nextInt(winCells.size()));
        spinText = "Chúc mừng " + names[winner] + " thắng hũ " + money(pot) + " xu!";
        history.addFirst("Lượt #" + round + ": " + names[winner] + " thắng " + money(pot) + " xu ("
                + pts[winner] + "/" + total + " điểm, " + n + " người)");
        while (history.size() > VQ_HISTORY) history.removeLast();
        log("[spin] round=" + round + " id=" + spinId + " winner=" + names[winner] + " pot=" + pot
                + " cells=" + spinCells.length + " winSeg=" + spinSeg);
    }

    // ---------------------------------------------------------------- rooms, cmds 2..8 and -45
    // Client -> server (server answers):
    //  2 ()                     -> 2: byte n, n x (int id, UTF name, byte seated, byte seats, boolean tournament, int fee,
    //                              byte players)
    //  3 (int roomId) join      -> 3 to everyone in the room, the room state: UTF name, int ownerId, byte n, n x (int
    //                              userId, UTF name, byte seat (-1 unseated), boolean ready, int rank 1..9000, int clan
    //                              (0 none)), boolean tournament, int fee, int tournamentId, byte k, k x (boolean
    //                              registered, int ownerId, UTF owner name)
    //  4 () leave               -> 3 to those left
    //  5 (byte 0 ready, 1 sit down / stand up) -> 3
    //  6 () start, owner only   -> startMatch(room)
    //  7 (UTF to, "" = the room; UTF text) -> 7 (int fromId, UTF fromName, UTF text) to the room or to the named
    //                              player in it; to a name outside the room -45 5 (sender, text) to that player and
    //                              -45 5 back to the sender, or -45 5 "không có trong phòng nào" when nobody has it
    //  8 (int tournamentId, boolean join, byte slot) -> 8 (long money, byte k, k x slot as in 3, UTF message) to the
    //                              sender, with each one's own money and "" to the rest of the room
    //  -45 (byte 10, byte k, byte on): the owner sets room option k (1 no items, 2 no aim, 3 balance) -> -45 6
    // In the tournament room every change also sends -45 0 (byte 0, on, team, spectator, flags (bit 1 no aim))
    // and -45 1 (byte 1, int total, byte n, n x UTF spectator: the members not seated); a join
    // sends -45 6 (byte 6, edit, noItem, noAim, balance) to all, and the joiner gets the room's announcement
    // -45 3 (byte 3, UTF text) and score -45 4 (byte 4, round, red, blue, need) when the operator has set them.
    static final byte CMD_ROOMS = 2, CMD_JOIN = 3, CMD_LEAVE = 4, CMD_READY = 5, CMD_START = 6, CMD_CHAT = 7,
            CMD_REGISTER = 8, CMD_CUP = -45;
    static final int SEATS = 4;

    /** One in a room: a connected player, or a simulated one of the stand-in (c == null). */
    static final class Member {
        final Client c;
        final int id;
        final String name;
        int seat;
        boolean ready;

        Member(Client c, int id, String name, int seat, boolean ready) {
            this.c = c; this.id = id; this.name = name; this.seat = seat; this.ready = ready;
        }

        int rank() { return 1 + id * 617 % 9000; }

        int clan() { return c == null ? 0 : c.acc.clan; }

        boolean left() { return c != null && c.acc.left; }
    }

    static final class Room {
        final int id, fee, tid; // fee 0: a normal room
        final String name;
        final List<Member> in = new ArrayList<>();
        final Member[] slots = new Member[4]; // tournament registrations
        boolean noItem, noAim, balance;
        // set by the operator: the announcement (-45 3), the score (-45 4) and the flags of -45 0
        String say;
        byte[] score;
        int flags;

        Room(int id, String name, int fee, int tid) {
            this.id = id; this.name = name; this.fee = fee; this.tid = tid;
        }

        boolean cup() { return fee > 0; }

        /** The first connected player in the room owns it. */
        Member owner() {
            for (Member m : in) if (m.c != null) return m;
            return null;
        }

        Member get(Client c) {
            for (Member m : in) if (m.c == c) return m;
            return null;
        }

        int freeSeat() {
            for (int s = 0; s < SEATS; s++) {
                boolean used = false;
                for (Member m : in) used |= m.seat == s;
                if (!used) return s;
            }
            return -1;
        }
    }

    final List<Room> rooms = new ArrayList<>();
    {
        Room r = new Room(1, "Phòng Tân thủ", 0, 0);
        r.in.add(new Member(null, 11, "Mèo Mun", 1, true));
        rooms.add(r);
        rooms.add(r = new Room(2, "Phòng Cao thủ", 0, 0));
        r.in.add(new Member(null, 12, "Sói Xám", 0, false));
        r.in.add(new Member(null, 13, "Cáo Đỏ", 2, true));
        rooms.add(r = new Room(3, "Giải Tuất Vàng", 5000, 77));
        r.in.add(r.slots[1] = new Member(null, 14, "Hổ Vằn", 0, true));
        rooms.add(new Room(4, "Phòng Trống", 0, 0));
    }

    Room roomOf(Client c) {
        for (Room r : rooms) if (r.get(c) != null) return r;
        return null;
    }

    String room(Client c, int cmd, DataInputStream d, List<Out> outs) throws IOException {
        Room r = roomOf(c);
        Member me = r == null ? null : r.get(c);
        if (cmd == CMD_ROOMS) {
            Buf b = new Buf();
            b.writeByte(rooms.size());
            for (Room x : rooms) {
                b.writeInt(x.id);
                b.writeUTF(x.name);
                b.writeByte((int) x.in.stream().filter(m -> m.seat >= 0).count());
                b.writeByte(SEATS);
                b.writeBoolean(x.cup());
                b.writeInt(x.fee);
                b.writeByte(x.in.size());
            }
            outs.add(new Out(c, CMD_ROOMS, b.bytes()));
            return "-> " + rooms.size() + " room(s)";
        }
        if (cmd == CMD_JOIN) {
            int id = d.readInt();
            if (r != null) leave(r, me, outs);
            Room to = null;
            for (Room x : rooms) if (x.id == id) to = x;
            if (to == null) return "room=" + id + " -> ignored (no such room)";
            to.in.add(me = new Member(c, c.acc.id, c.acc.name, to.freeSeat(), false));
            changed(to, outs, true);
            if (to.say != null) outs.add(new Out(c, CMD_CUP, note(3, to.say, null)));
            if (to.score != null) outs.add(new Out(c, CMD_CUP, to.score));
            watch(to, c, outs);
            return "room=" + id + " -> seat " + me.seat + ", owner " + to.owner().name;
        }
        if (r == null) return "-> ignored (not in a room)";
        if (cmd == CMD_LEAVE) {
            leave(r, me, outs);
            return "room=" + r.id + " -> left";
        }
        if (cmd == CMD_READY) {
            int op = d.readByte();
            if (op == 0 && me.seat >= 0) me.ready = !me.ready;
            if (op == 1) {
                me.seat = me.seat >= 0 ? -1 : r.freeSeat();
                me.ready = false;
            }
            changed(r, outs, false);
            return "op=" + op + " -> seat " + me.seat + " ready " + me.ready;
        }
        if (cmd == CMD_START) {
            if (r.owner() != me) return "-> ignored (not the owner)";
            startMatch(r, outs);
            return "room=" + r.id + " -> start";
        }
        if (cmd == CMD_CHAT) return chat(r, me, d.readUTF(), d.readUTF(), outs);
        if (cmd == CMD_REGISTER) return register(r, me, d.readInt(), d.readBoolean(), d.readByte(), outs);
        int op = d.readByte();
        if (op != 10) return "op=" + op + " -> ignored (unknown op)";
        int k = d.readByte();
        boolean on = d.readByte() == 1;
        if (r.owner() != me) return "op=10 -> ignored (not the owner)";
        if (k == 1) r.noItem = on;
        if (k == 2) r.noAim = on;
        if (k == 3) r.balance = on;
        for (Member m : r.in) if (m.c != null) outs.add(new Out(m.c, CMD_CUP, options(r)));
        return "op=10 option=" + k + " on=" + on;
    }

    /** The owner's start (cmd 6). The match part of the stand-in begins the match here. */
    void startMatch(Room room, List<Out> outs) throws IOException {
        Fight f = new Fight(room);
        for (Member m : room.in) if (m.seat >= 0) f.players.add(m);
        if (f.players.isEmpty()) return;
        f.players.sort(Comparator.comparingInt(m -> m.seat));
        for (int i = 0, x = 0, top = 760; x < WORLD_W; i++) {
            int w = Math.min(WORLD_W - x, 80 + i % 3 * 20);
            f.bricks.add(new int[]{x, top, w, WORLD_H - top, new int[]{0x8B5A2B, 0x6B8E23, 0x7A6A4F}[i % 3]});
            x += w;
            top = Math.max(700, Math.min(820, top + rnd.nextInt(3) * 5 - 5));
        }
        int n = f.players.size();
        for (int i = 0; i < n; i++) {
            int x = 150 + i * (WORLD_W - 300) / Math.max(1, n - 1), y = WORLD_H;
            for (int[] b : f.bricks) if (x >= b[0] && x < b[0] + b[2]) y = b[1];
            f.pos.add(new int[]{x, y, new int[]{0, 8, 6, 2}[f.players.get(i).seat % 4]});
        }
        fights.removeIf(o -> o.room == room);
        fights.add(f);
        for (Member m : room.in) {
            if (m.c == null) continue;
            f.in.add(m.c);
            outs.add(new Out(m.c, CMD_START, start(f, f.players.indexOf(m))));
        }
        log("[match] room=" + room.id + " players=" + n + " bricks=" + f.bricks.size() + " blind=" + BLIND);
    }

    void leave(Room r, Member me, List<Out> outs) throws IOException {
        r.in.remove(me);
        changed(r, outs, false);
    }

    /** A closed connection leaves its room. */
    void drop(Client c) {
        List<Out> outs = new ArrayList<>();
        synchronized (this) {
            Room r = roomOf(c);
            try {
                Fight f = fightOf(c);
                if (f != null) quit(f, c, outs);
                if (r != null) leave(r, r.get(c), outs);
            } catch (IOException e) {
                return;
            }
        }
        deliver(outs);
    }

    /** Sends the room state (and in the tournament room its -45 state) to everyone in the room. */
    void changed(Room r, List<Out> outs, boolean joined) throws IOException {
        Member owner = r.owner();
        Buf b = new Buf();
        b.writeUTF(r.name);
        b.writeInt(owner == null ? 0 : owner.id);
        b.writeByte(r.in.size());
        for (Member m : r.in) {
            b.writeInt(m.id);
            b.writeUTF(m.name);
            b.writeByte(m.seat);
            b.writeBoolean(m.ready);
            b.writeInt(m.rank());
            b.writeInt(m.clan());
        }
        b.writeBoolean(r.cup());
        b.writeInt(r.fee);
        b.writeInt(r.tid);
        slots(r, b);
        // the spectators: the room's members who are not seated
        Buf w = new Buf();
        List<String> names = new ArrayList<>();
        for (Member m : r.in) if (m.seat < 0) names.add(m.name);
        w.writeByte(1);
        w.writeInt(names.size());
        w.writeByte(names.size());
        for (String s : names) w.writeUTF(s);
        for (Member m : r.in) {
            if (m.c == null) continue;
            outs.add(new Out(m.c, CMD_JOIN, b.bytes()));
            if (!r.cup()) continue;
            outs.add(new Out(m.c, CMD_CUP, cupState(r, m)));
            outs.add(new Out(m.c, CMD_CUP, w.bytes()));
            if (joined) outs.add(new Out(m.c, CMD_CUP, options(r)));
        }
    }

    /** -45 0 for m: the tournament is on, m's team and whether m only watches, and the room's flags. */
    static byte[] cupState(Room r, Member m) throws IOException {
        Buf on = new Buf();
        on.writeByte(0);
        on.writeByte(1);
        on.writeByte(m.seat < 0 ? 0 : m.seat % 2 + 1);
        on.writeByte(m.seat < 0 ? 1 : 0);
        on.writeByte(r.flags);
        return on.bytes();
    }

    static void slots(Room r, Buf b) throws IOException {
        b.writeByte(r.cup() ? r.slots.length : 0);
        for (int i = 0; r.cup() && i < r.slots.length; i++) {
            Member m = r.slots[i];
            b.writeBoolean(m != null);
            b.writeInt(m == null ? 0 : m.id);
            b.writeUTF(m == null ? "" : m.name);
        }
    }

    static byte[] options(Room r) throws IOException {
        Buf b = new Buf();
        b.writeByte(6);
        b.writeByte(1);
        b.writeByte(r.noItem ? 1 : 0);
        b.writeByte(r.noAim ? 1 : 0);
        b.writeByte(r.balance ? 1 : 0);
        return b.bytes();
    }

    static byte[] note(int op, String a, String text) throws IOException {
        Buf b = new Buf();
        b.writeByte(op);
        b.writeUTF(a);
        if (text != null) b.writeUTF(text);
        return b.bytes();
    }

    String chat(Room r, Member me, String to, String text, List<Out> outs) throws IOException {
        Buf b = new Buf();
        b.writeInt(me.id);
        b.writeUTF(me.name);
        b.writeUTF(text);
        Member t = null, far = null;
        for (Member m : r.in) if (m.name.equals(to)) t = m;
        for (Room x : rooms) for (Member m : x.in) if (m.c != null && m.name.equals(to)) far = m;
        if (to.isEmpty() || t != null) {
            for (Member m : r.in) if (m.c != null && (t == null || m == t || m == me)) outs.add(new Out(m.c, CMD_CHAT, b.bytes()));
            return "to=\"" + to + "\" -> in the room";
        }
        if (far != null) {
            outs.add(new Out(far.c, CMD_CUP, note(5, me.name, text)));
            outs.add(new Out(me.c, CMD_CUP, note(5, "Gửi " + to, text)));
        } else {
            outs.add(new Out(me.c, CMD_CUP, note(5, "Hệ thống", to + " không có trong phòng nào.")));
        }
        return "to=\"" + to + "\" -> -45 5" + (far != null ? " to " + far.name : "");
    }

    String register(Room r, Member me, int tid, boolean join, int i, List<Out> outs) throws IOException {
        Account a = me.c.acc;
        boolean mine = false;
        for (Member m : r.slots) mine |= m != null && m.id == me.id;
        String msg;
        if (!r.cup() || tid != r.tid || i < 0 || i >= r.slots.length) msg = "Không có giải đấu này.";
        else if (join && r.slots[i] != null) msg = "Ô " + (i + 1) + " đã có người đăng ký.";
        else if (join && mine) msg = "Bạn đã đăng ký một ô rồi.";
        else if (join && a.money < r.fee) msg = "Không đủ xu, cần " + money(r.fee) + " xu.";
        else if (join) {
            a.money -= r.fee;
            r.slots[i] = me;
            msg = "Đã đăng ký ô " + (i + 1) + ", trừ " + money(r.fee) + " xu.";
        } else if (r.slots[i] == null || r.slots[i].id != me.id) msg = "Bạn không đăng ký ô " + (i + 1) + ".";
        else {
            a.money += r.fee;
            r.slots[i] = null;
            msg = "Đã rút khỏi ô " + (i + 1) + ", hoàn " + money(r.fee) + " xu.";
        }
        for (Member m : r.in) {
            if (m.c == null) continue;
            Buf b = new Buf();
            b.writeLong(m.c.acc.money);
            slots(r, b);
            b.writeUTF(m == me ? msg : "");
            outs.add(new Out(m.c, CMD_REGISTER, b.bytes()));
        }
        return "tid=" + tid + " join=" + join + " slot=" + i + " -> \"" + msg + "\" money=" + a.money;
    }

    /**
     * One operator line from standard input: say ROOM TEXT, score ROOM ROUND RED BLUE NEED, flags ROOM N (tournament
     * rooms), cheer ROOM NAME TEXT (any room). Each goes at once to everyone in the room.
     */
    synchronized List<Out> operator(String line) throws IOException {
        List<Out> outs = new ArrayList<>();
        String[] w = line.trim().split("\\s+", 3);
        Room r = null;
        for (Room x : rooms) if (w.length == 3 && w[1].equals(String.valueOf(x.id))) r = x;
        String cmd = w[0], rest = r == null ? "" : w[2];
        byte[] all = null; // what everyone in the room gets; null: each his own -45 0
        try {
            if (r == null) throw new IllegalArgumentException("no such room, or nothing to send");
            if (cmd.equals("cheer")) {
                Buf b = new Buf();
                b.writeInt(0); // a sender outside the room
                b.writeUTF(rest.substring(0, rest.indexOf(' ')));
                b.writeUTF(rest.substring(rest.indexOf(' ') + 1));
                all = b.bytes();
            } else if (!r.cup()) {
                throw new IllegalArgumentException("not a tournament room");
            } else if (cmd.equals("say")) {
                all = note(3, r.say = rest, null);
            } else if (cmd.equals("score")) {
                String[] v = rest.split(" ");
                if (v.length != 4) throw new IllegalArgumentException("score takes round, red, blue, need");
                Buf b = new Buf();
                b.writeByte(4);
                for (String x : v) b.writeByte(Integer.parseInt(x));
                all = r.score = b.bytes();
            } else if (cmd.equals("flags")) {
                r.flags = Integer.parseInt(rest);
            } else {
                throw new IllegalArgumentException("unknown command");
            }
        } catch (RuntimeException e) {
            log("[op] ignored (" + e.getMessage() + "): " + line);
            return outs;
        }
        for (Member m : r.in) {
            if (m.c != null) outs.add(new Out(m.c, cmd.equals("cheer") ? CMD_CHAT : CMD_CUP, all != null ? all : cupState(r, m)));
        }
        log("[op] " + line + " -> " + outs.size() + " client(s)");
        return outs;
    }

    void operatorLoop(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) deliver(operator(line));
        } catch (IOException e) {
            log("[op] " + e);
        }
    }

    // ---------------------------------------------------------------- match, cmds 6, 9, 10, 20, 21 and -45 2/5
    // Server -> client: 20 after login, the item catalog: byte groups, per group (byte id, byte subs, per sub (byte id,
    //   short n, n x item: short id, byte type, byte offsetX, byte offsetY, byte frames)).
    //  6 the match start (startMatch), to each in the room: byte index (-1 unseated), boolean spectator, boolean blind,
    //   short world width, short height, byte water (8 px steps), short n, n x brick (short x, y, w, h, int rgb),
    //   byte players, per player (int userId, UTF name, short x, byte type, short rank, boolean facing left, int clan,
    //   5 x (short group, sub, item)); the facing is the one of the player's last move or shot.
    //   Joining a room whose match runs watches it ("vào xem"): 6 as a spectator, then the holes so far as
    //   -45 2 (byte 2, short n, n x (short x, short y, byte kind), byte more) in batches of 20, and the others
    //   get -45 5 (byte 5, UTF sender, UTF text).
    // Client -> server: 9 (short x, short y, short left 1/0) a move -> 9 (int userId, short x, short y, boolean left)
    //   to the others in the match;
    //  10 (short angle, short force1, short force2, short left) a shot -> 10 (int userId, boolean left, byte n, n x
    //   (short x, short y, byte kind)) to everyone in the match: where the shot lands (kind 1) and for types 6 and 8 a second one with force
    //   force2 * 10 (kind 0); a hole of kind k has radius 14 + 6k, as the client cuts it;
    //  21 () leave the match -> 21 (int userId) to everyone in it.
    // -Darmy.blind=true starts blind matches.
    static final byte CMD_MOVE = 9, CMD_FIRE = 10, CMD_CATALOG = 20, CMD_QUIT = 21;
    static final boolean BLIND = Boolean.getBoolean("army.blind");
    static final int WORLD_W = 1200, WORLD_H = 1000, WATER = 6;

    static final class Fight {
        final Room room;
        final List<Member> players = new ArrayList<>();
        final List<int[]> pos = new ArrayList<>();    // x, y, type of each player
        final List<int[]> bricks = new ArrayList<>(); // x, y, w, h, rgb
        final List<int[]> holes = new ArrayList<>();  // x, y, kind
        final Set<Client> in = new LinkedHashSet<>(); // connected players and spectators still in the match

        Fight(Room room) { this.room = room; }
    }

    final List<Fight> fights = new ArrayList<>();

    Fight fightOf(Client c) {
        for (Fight f : fights) if (f.in.contains(c)) return f;
        return null;
    }

    static byte[] catalog() throws IOException {
        int groups = 5;
        Buf b = new Buf();
        b.writeByte(groups);
        for (int g = 0; g < groups; g++) {
            b.writeByte(g);
            b.writeByte(1);
            b.writeByte(0);
            b.writeShort(2);
            for (int i = 1; i <= 2; i++) {
                b.writeShort(i);
                b.writeByte(g);
                b.writeByte(g == 3 && i == 2 ? 3 : 0);
                b.writeByte(g == 1 && i == 2 ? -2 : 0);
                b.writeByte(10);
            }
        }
        return b.bytes();
    }

    byte[] start(Fight f, int index) throws IOException {
        Buf b = new Buf();
        b.writeByte(index);
        b.writeBoolean(index < 0);
        b.writeBoolean(BLIND);
        b.writeShort(WORLD_W);
        b.writeShort(WORLD_H);
        b.writeByte(WATER);
        b.writeShort(f.bricks.size());
        for (int[] r : f.bricks) {
            for (int k = 0; k < 4; k++) b.writeShort(r[k]);
            b.writeInt(r[4]);
        }
        b.writeByte(f.players.size());
        for (int i = 0; i < f.players.size(); i++) {
            Member m = f.players.get(i);
            int[] p = f.pos.get(i);
            b.writeInt(m.id);
            b.writeUTF(m.name);
            b.writeShort(p[0]);
            b.writeByte(p[2]);
            b.writeShort(m.rank());
            b.writeBoolean(m.left());
            b.writeInt(m.clan());
            // body always, the other four layers by the id; item 0 leaves the layer empty
            for (int g = 0; g < 5; g++) {
                b.writeShort(g);
                b.writeShort(0);
                b.writeShort(g == 0 ? 1 + m.id % 2 : (m.id + g) % 3);
            }
        }
        return b.bytes();
    }

    /** c joined the room: when its match runs, c watches it. */
    void watch(Room room, Client c, List<Out> outs) throws IOException {
        Fight f = null;
        for (Fight x : fights) if (x.room == room) f = x;
        if (f == null) return;
        for (Client x : f.in) outs.add(new Out(x, CMD_CUP, note(5, "Hệ thống", c.acc.name + " vào xem trận.")));
        f.in.add(c);
        outs.add(new Out(c, CMD_START, start(f, -1)));
        for (int i = 0; i < f.holes.size(); i += 20) {
            List<int[]> part = f.holes.subList(i, Math.min(f.holes.size(), i + 20));
            Buf b = new Buf();
            b.writeByte(2);
            b.writeShort(part.size());
            for (int[] h : part) {
                b.writeShort(h[0]);
                b.writeShort(h[1]);
                b.writeByte(h[2]);
            }
            b.writeByte(i + 20 < f.holes.size() ? 1 : 0);
            outs.add(new Out(c, CMD_CUP, b.bytes()));
        }
        log("[match] " + c.acc.name + " watches room=" + room.id + ", " + f.holes.size() + " hole(s) sent");
    }

    String fight(Client c, int cmd, DataInputStream d, List<Out> outs) throws IOException {
        Fight f = fightOf(c);
        if (f == null) return "-> ignored (not in a match)";
        if (cmd == CMD_QUIT) {
            quit(f, c, outs);
            return "-> left the match";
        }
        int i = 0;
        while (i < f.players.size() && f.players.get(i).c != c) i++;
        if (i == f.players.size()) return "-> ignored (a spectator)";
        int[] p = f.pos.get(i);
        Buf b = new Buf();
        b.writeInt(c.acc.id);
        if (cmd == CMD_MOVE) {
            p[0] = d.readShort();
            p[1] = d.readShort();
            c.acc.left = d.readShort() == 1;
            b.writeShort(p[0]);
            b.writeShort(p[1]);
            b.writeBoolean(c.acc.left);
            for (Client x : f.in) if (x != c) outs.add(new Out(x, CMD_MOVE, b.bytes()));
            return "x=" + p[0] + " y=" + p[1] + " left=" + c.acc.left;
        }
        int angle = d.readShort(), f1 = d.readShort(), f2 = d.readShort();
        c.acc.left = d.readShort() == 1;
        b.writeBoolean(c.acc.left);
        List<int[]> hit = new ArrayList<>();
        hit.add(land(f, p, angle, f1, 1));
        if (p[2] == 6 || p[2] == 8) hit.add(land(f, p, angle, f2 * 10, 0));
        f.holes.addAll(hit);
        b.writeByte(hit.size());
        StringBuilder at = new StringBuilder();
        for (int[] h : hit) {
            b.writeShort(h[0]);
            b.writeShort(h[1]);
            b.writeByte(h[2]);
            at.append(" (").append(h[0]).append(',').append(h[1]).append(')');
        }
        for (Client x : f.in) outs.add(new Out(x, CMD_FIRE, b.bytes()));
        return "angle=" + angle + " force=" + f1 + "/" + f2 + " -> lands at" + at;
    }

    /** Where a shot from p at angle (0 right, 90 up) and force 0..100 lands: the first solid point, or where it leaves the world. */
    static int[] land(Fight f, int[] p, int angle, int force, int kind) {
        double a = Math.toRadians(angle), v = Math.max(0, Math.min(100, force)) * 0.15;
        double x = p[0], y = p[1] - 20, vx = v * Math.cos(a), vy = -v * Math.sin(a);
        for (int t = 0; t < 3000 && !solid(f, (int) x, (int) y); t++) {
            x += vx;
            y += vy;
            vy += 0.3;
            if (x < 0 || x >= WORLD_W || y >= WORLD_H) break;
        }
        return new int[]{(int) Math.max(0, Math.min(WORLD_W - 1, x)), (int) Math.min(WORLD_H - 1, y), kind};
    }

    static boolean solid(Fight f, int x, int y) {
        for (int[] h : f.holes) {
            int r = 14 + 6 * h[2];
            if ((x - h[0]) * (x - h[0]) + (y - h[1]) * (y - h[1]) <= r * r) return false;
        }
        for (int[] b : f.bricks) if (x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]) return true;
        return false;
    }

    void quit(Fight f, Client c, List<Out> outs) throws IOException {
        Buf b = new Buf();
        b.writeInt(c.acc.id);
        for (Client x : f.in) outs.add(new Out(x, CMD_QUIT, b.bytes()));
        f.in.remove(c);
        if (f.in.isEmpty()) fights.remove(f);
    }

    // ---------------------------------------------------------------- shop, upgrade, link, logout: cmds 11..16
    // Client -> server (server answers):
    //  11 ()                    -> 11: byte n, n x (int id, UTF name, int coin price, int gem price)
    //  12 (int id, byte currency 0 coins / 1 gems, int quantity): takes price x quantity from money (coins, xu)
    //                              or gold (gems, counted in lượng) -> 16, then 12 (UTF message: bought or why not)
    //  13 (byte level - base, byte kind): raises the level by one for UP_COSTS[level] gold -> 16, then 13
    //  15 () logout, only logged; the client then closes the connection
    // Server -> client, besides the answers: 13 (byte level, byte base, byte n, n x int gold to go up from that
    // level, UTF message) after login; 14 (byte kind, UTF url) after login when army.link is set;
    // 16 (long money, int gold).
    static final byte CMD_SHOP = 11, CMD_BUY = 12, CMD_UPGRADE = 13, CMD_LINK = 14, CMD_LOGOUT = 15, CMD_MONEY = 16;
    static final String LINK = System.getProperty("army.link");
    static final int UP_BASE = 1;
    static final int[] UP_COSTS = {0, 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600}; // level 10 is the last

    record Offer(int id, String name, int coin, int gem) {}

    static final List<Offer> OFFERS = List.of(new Offer(1, "Bình máu", 1000, 5), new Offer(2, "Thuốc tăng lực", 2500, 10),
            new Offer(3, "Dịch chuyển", 5000, 20), new Offer(4, "Giáp bảo vệ", 8000, 30));

    String shop(Client c, int cmd, DataInputStream d, List<Out> outs) throws IOException {
        Account a = c.acc;
        Buf b = new Buf();
        if (cmd == CMD_SHOP) {
            b.writeByte(OFFERS.size());
            for (Offer o : OFFERS) {
                b.writeInt(o.id());
                b.writeUTF(o.name());
                b.writeInt(o.coin());
                b.writeInt(o.gem());
            }
            outs.add(new Out(c, CMD_SHOP, b.bytes()));
            return "-> " + OFFERS.size() + " offer(s)";
        }
        if (cmd == CMD_LOGOUT) return "-> logged out";
        String msg, what;
        if (cmd == CMD_BUY) {
            int id = d.readInt(), cur = d.readByte(), n = d.readInt();
            Offer o = OFFERS.stream().filter(x -> x.id() == id).findFirst().orElse(null);
            long cost = o == null ? 0 : (long) n * (cur == 0 ? o.coin() : o.gem());
            String unit = cur == 0 ? " xu" : " lượng";
            if (o == null || n < 1) msg = "Không mua được: món hàng hoặc số lượng không hợp lệ.";
            else if ((cur == 0 ? a.money : a.gold) < cost) msg = "Không đủ" + unit + ": cần " + cost + unit + ".";
            else {
                if (cur == 0) a.money -= cost;
                else a.gold -= cost;
                msg = "Đã mua " + n + " " + o.name() + ", trừ " + cost + unit + ".";
            }
            b.writeUTF(msg);
            what = "item=" + id + " currency=" + cur + " quantity=" + n;
        } else {
            int rel = d.readByte(), kind = d.readByte();
            if (rel != a.level - UP_BASE) msg = "Cấp nâng không khớp, hãy thử lại.";
            else if (a.level >= UP_COSTS.length) msg = "Đã đạt cấp cao nhất.";
            else if (a.gold < UP_COSTS[a.level]) msg = "Không đủ vàng: cần " + UP_COSTS[a.level] + " vàng.";
            else {
                a.gold -= UP_COSTS[a.level++];
                msg = "Đã nâng lên cấp " + a.level + ".";
            }
            b.write(upgradeInfo(a, msg));
            what = "level-base=" + rel + " kind=" + kind;
        }
        sendMoney(a, outs);
        outs.add(new Out(c, cmd, b.bytes()));
        return what + " -> \"" + msg + "\" money=" + a.money + " gold=" + a.gold + " level=" + a.level;
    }

    /** The balance (cmd 16) to each connection of a. */
    void sendMoney(Account a, List<Out> outs) throws IOException {
        Buf m = new Buf();
        m.writeLong(a.money);
        m.writeInt(a.gold);
        for (Client c : clients) if (c.acc == a) outs.add(new Out(c, CMD_MONEY, m.bytes()));
        log("[money] user=" + a.name + " money=" + a.money + " gold=" + a.gold);
    }

    byte[] upgradeInfo(Account a, String msg) throws IOException {
        Buf b = new Buf();
        b.writeByte(a.level);
        b.writeByte(UP_BASE);
        b.writeByte(UP_COSTS.length);
        for (int x : UP_COSTS) b.writeInt(x);
        b.writeUTF(msg);
        return b.bytes();
    }

    // ---------------------------------------------------------------- text

    /** Money as the client shows it: 1500 -> "1,5k", 2000000 -> "2tr". */
    static String money(long v) {
        if (v >= 1000000000L) return oneDecimal(v / 1e9) + " tỷ";
        if (v >= 1000000L) return oneDecimal(v / 1e6) + "tr";
        if (v >= 1000L) return oneDecimal(v / 1e3) + "k";
        return String.valueOf(v);
    }

    static String oneDecimal(double d) {
        long t = Math.round(d * 10);
        return t % 10 == 0 ? String.valueOf(t / 10) : (t / 10) + "," + (t % 10);
    }
}
