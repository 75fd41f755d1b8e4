// Plain stand-in for the game server, so the client can run and be tested on this machine;
// not the real server. It knows login (cmd 1), the lottery "SĂN SỐ" (cmd -43) and the wheel
// "VÒNG QUAY" (cmd -44); every other command is logged and ignored.
//
// Run: java stubs/ArmyServer.java [port]            (default port 8190)
// System properties (java -Dname=value stubs/ArmyServer.java ...):
//   army.wheel=false    turn the wheel off (clientFlags bit 1), default on
//   army.speedcap=N     speedCap sent at login, default 0
//   army.nodelay=N      netNoDelay sent at login, default 1
//   army.xsperiod=S     lottery period length in seconds, default 300
//   army.xsmember=false the player is not a member (cannot bet), default true
//   army.vqround=S      wheel round length in seconds, default 60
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

    static final byte CMD_LOGIN = 1, CMD_XOSO = -43, CMD_WHEEL = -44;
    static final int XS_KEEP = 10;          // draws kept for result pages
    static final long VQ_PRICE = 1000;      // xu per wheel point
    static final int VQ_MAX_PTS = 50;       // points one player may hold in a round
    static final int VQ_MAX_PLAYERS = 40;   // the client reads at most 40 spin names
    static final int VQ_CELLS = 120;        // about this many wheel cells at most
    static final int VQ_HISTORY = 16;

    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

    // ---------------------------------------------------------------- state

    static final class Account {
        final int id;
        final String name;
        long money = 100000;
        int gold = 500;
        LocalDate usedDay = LocalDate.now();
        final Map<Integer, Integer> used = new HashMap<>(); // lottery points used today, by mode

        Account(int id, String name) { this.id = id; this.name = name; }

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

    record Draw(long period, String[] names, String[][] nums) {}

    record Out(Client to, int cmd, byte[] data) {}

    final Random rnd = new Random();
    final Map<String, Account> accounts = new HashMap<>();
    int nextId = 1000;

    final List<Ticket> tickets = new ArrayList<>();
    final List<Draw> draws = new ArrayList<>(); // newest first
    long drawnUpTo = periodIdx(System.currentTimeMillis()) - 1;

    int round = 1;
    long roundEnd = System.currentTimeMillis() + VQ_ROUND * 1000L;
    final LinkedHashMap<Account, Integer> joined = new LinkedHashMap<>();
    final Set<Client> subs = new LinkedHashSet<>();
    int spinCount, spinId = -1, spinWinner = -1, spinSeg = -1;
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
                synchronized (server) { server.subs.remove(this); }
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
        while (drawnUpTo < periodIdx(now) - 1) draw(++drawnUpTo);
        List<Out> outs = new ArrayList<>();
        if (now >= roundEnd) {
            roundEnd = now + VQ_ROUND * 1000L; // with nobody in the round this only restarts the countdown
            if (!joined.isEmpty()) {
                spin();
                round++;
                joined.clear();
                for (Client s : subs) outs.add(new Out(s, CMD_WHEEL, wheelState(s.acc, "")));
                log("[push] wheel state to " + subs.size() + " subscriber(s)");
            }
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

    static String closeText(long idx) { return at((idx + 1) * XS_PERIOD).format(HHMM); }

    /** Betting closes 30 s before the period ends (half the period when periods are shorter than a minute). */
    static boolean isOpen(long ms) {
        long end = (periodIdx(ms) + 1) * XS_PERIOD * 1000L;
        return ms < end - Math.min(30, XS_PERIOD / 2) * 1000L;
    }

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
        String msg = op == 1 ? bet(a, m, d) : "";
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
        b.writeUTF(draws.isEmpty() ? "Chưa có kết quả kỳ trước" : "Kỳ trước ĐB " + draws.get(0).nums()[0][0]);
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
        for (Ticket t : tickets) if (t.acc == a && t.period == idx && t.mode == cur) mine.add(t);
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
        b.writeUTF("Kết quả kỳ " + periodId(dr.period()));
        b.writeBoolean(false); // draws are made at once, never shown live
        b.writeByte(dr.names().length);
        for (int g = 0; g < dr.names().length; g++) {
            b.writeUTF(dr.names()[g]);
            b.writeByte(dr.nums()[g].length);
            for (String s : dr.nums()[g]) b.writeUTF(s);
        }
        b.writeBoolean(back < draws.size() - 1);
        b.writeBoolean(back > 0);
        TreeSet<Integer> nums = new TreeSet<>();
        int count = 0, won = 0;
        long paid = 0;
        for (Ticket t : tickets) {
            if (t.acc != a || t.period != dr.period()) continue;
            for (int x : t.nums) nums.add(x);
            count++;
            if (t.status == 1) { won++; paid += t.paid; }
        }
        b.writeShort(nums.size());
        for (int x : nums) b.writeByte(x);
        b.writeUTF(count == 0 ? "Bạn không có vé kỳ này"
                : "Bạn trúng " + won + "/" + count + " vé" + (won > 0 ? ", nhận " + money(paid) + " xu" : ""));
        return b.bytes();
    }

    /** Draws the numbers of a finished period and settles its tickets. */
    void draw(long idx) {
        String[] names = {"ĐB", "G1", "G2", "G3"};
        int[][] shape = {{1, 5}, {1, 5}, {2, 5}, {3, 4}}; // how many numbers, how many digits
        String[][] nums = new String[names.length][];
        int[] tails = new int[100];
        for (int g = 0; g < names.length; g++) {
            nums[g] = new String[shape[g][0]];
            for (int j = 0; j < nums[g].length; j++) {
                int v = rnd.nextInt((int) Math.pow(10, shape[g][1]));
                nums[g][j] = String.format("%0" + shape[g][1] + "d", v);
                tails[v % 100]++;
            }
        }
        draws.add(0, new Draw(idx, names, nums));
        while (draws.size() > XS_KEEP) draws.remove(draws.size() - 1);
        long oldest = draws.get(draws.size() - 1).period();
        tickets.removeIf(t -> t.period < oldest);
        int settled = 0;
        long paidAll = 0;
        for (Ticket t : tickets) {
            if (t.period != idx || t.status != 0) continue;
            int rank = Integer.MAX_VALUE;
            for (int x : t.nums) rank = Math.min(rank, tails[x]);
            t.rank = rank;
            t.status = rank > 0 ? 1 : 2;
            // single numbers pay per time the number came; a multi-number ticket pays once
            t.paid = rank == 0 ? 0 : t.pts * t.mode.point() * t.mode.pay() * (t.nums.length == 1 ? rank : 1);
            t.acc.money += t.paid;
            paidAll += t.paid;
            settled++;
        }
        log("[draw] period=" + periodId(idx) + " ĐB=" + nums[0][0] + " settled=" + settled + " paid=" + paidAll);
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
        } else {
            msg = "Không mua được: " + why;
        }
        outs.add(0, new Out(c, CMD_WHEEL, wheelState(a, msg)));
        return "op=1 points=" + p + " -> \"" + msg + "\"" + (outs.size() > 1 ? " pushed to " + (outs.size() - 1) : "");
    }

    /** Why this player cannot buy p points now, or null when he can. */
    String refusal(Account a, int p) {
        int mine = joined.getOrDefault(a, 0);
        if (System.currentTimeMillis() >= roundEnd) return "đã khoá mua, chờ lượt quay.";
        if (p <= 0) return "số điểm phải lớn hơn 0.";
        if (mine == 0 && joined.size() >= VQ_MAX_PLAYERS) return "lượt này đã đủ " + VQ_MAX_PLAYERS + " người.";
        if (mine + p > VQ_MAX_PTS) return "mỗi lượt tối đa " + VQ_MAX_PTS + " điểm, bạn còn mua được " + (VQ_MAX_PTS - mine) + " điểm.";
        if (a.money < p * VQ_PRICE) return "không đủ xu, cần " + money(p * VQ_PRICE) + " xu.";
        return null;
    }

    byte[] wheelState(Account a, String msg) throws IOException {
        long now = System.currentTimeMillis();
        String why = refusal(a, 1);
        int mine = joined.getOrDefault(a, 0);
        int total = joined.values().stream().mapToInt(Integer::intValue).sum();
        Buf b = new Buf();
        b.writeByte(0);
        b.writeUTF("Lượt #" + round);
        b.writeInt((int) Math.max(0, (roundEnd - now + 999) / 1000));
        b.writeBoolean(now < roundEnd);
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
    void spin() {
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
