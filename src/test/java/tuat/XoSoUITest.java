/*
 * Tests the lottery screen XoSoUI with state replies laid out as ArmyServer.xsState writes them.
 * The cases cover picking and focusing numbers, assigning points, the checks a bet must pass
 * before anything is sent, what a refresh keeps, and the result page. One case opens the screen
 * from the menu over a loopback socket and reads the -43 frames it sends. Each load puts a reply
 * in ServerState.xsData, bumps xsSeq and polls, and ui builds a separate screen through the
 * private constructor instead of the menu's instance.
 */
package tuat;

import static org.junit.Assert.*;

import game.NetSender;

import java.io.*;
import java.net.*;

import org.junit.Test;

public class XoSoUITest {
    /** Modes 0 (1 number, limit 200), 1 (2 numbers, limit 100), 9 (results). */
    static byte[] state(int cur, int used, boolean open, String msg) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // These fields are period id "1", the betting-open flag, the close time text, 5000 coins,
        // member status and the last-result line, then a count of three modes.
        d.writeByte(0); d.writeUTF("1"); d.writeBoolean(open); d.writeUTF("");
        d.writeLong(5000); d.writeBoolean(true); d.writeUTF(""); d.writeByte(3);
        for (int[] m : new int[][] {{0, 1, 200}, {1, 2, 100}, {9, 0, 0}}) {
            // Each mode has its id, tab "T" plus id, the numbers to pick, a rule, 1000 a point,
            // its daily limit and the same used count.
            d.writeByte(m[0]); d.writeUTF("T" + m[0]); d.writeByte(m[1]); d.writeUTF("");
            d.writeLong(1000); d.writeShort(m[2]); d.writeShort(used);
        }
        // The shown mode comes next, then no tickets for this period, then the message.
        d.writeByte(cur);
        d.writeShort(0); d.writeUTF(msg);
        return b.toByteArray();
    }

    static XoSoUI load(XoSoUI u, byte[] data) {
        ServerState.xsData = data;
        ServerState.xsSeq++;
        u.poll();
        return u;
    }

    static XoSoUI ui(int cur, int used, boolean open) throws Exception {
        java.lang.reflect.Constructor<XoSoUI> c = XoSoUI.class.getDeclaredConstructor();
        c.setAccessible(true);
        return load(c.newInstance(), state(cur, used, open, ""));
    }

    /**
     * Reads one client-sent frame: the -43 command byte, an int length, then that many payload
     * bytes.
     */
    static byte[] packet(DataInputStream in) throws IOException {
        assertEquals(-43, in.readByte());
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    @Test(timeout = 5000)
    public void menuOpensLoadsStateAndSendsBet() throws Exception {
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        NetSender.getInstance().close();
        System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
        // The lottery entry is expected at index 1 of the returned menu, and menu(0, 1) opens it
        // and sends state op 0 for mode 0.
        assertEquals("SĂN SỐ", XoSoUI.addMenu(new String[] {"SĂN SỐ", "Cài đặt"})[1]);
        assertTrue(XoSoUI.menu(0, 1));
        DataInputStream in = new DataInputStream(ss.accept().getInputStream());
        assertArrayEquals(new byte[] {0, 0}, packet(in));
        XoSoUI u = load(XoSoUI.inst, state(0, 0, true, ""));
        // The picks are 5 with 3 points, 42 with 7 points, and 9 with none.
        u.tapNum(5); u.setPts(3); u.tapNum(42); u.setPts(7); u.tapNum(9);
        u.bet();
        // 9 at 0 points: in neither the count nor the pairs
        assertArrayEquals(new byte[] {1, 0, 0, 2, 5, 0, 3, 42, 0, 7}, packet(in));
        ss.close();
    }

    @Test
    public void tapSelectsFocusesAndDeselects() throws Exception {
        XoSoUI u = ui(0, 0, true);
        // Points set while 5 is focused stay with 5. Tapping a new number focuses it and shows its
        // own 0 points, tapping a picked but unfocused number focuses it again, and tapping the
        // focused number drops it along with its points.
        u.tapNum(5); u.setPts(4); u.tapNum(7);
        assertTrue(u.selected[7] && u.focus == 7 && u.pts == 0);
        u.tapNum(5);
        assertTrue(u.focus == 5 && u.pts == 4);
        u.tapNum(5);
        assertTrue(!u.selected[5] && u.spend[5] == 0 && u.focus == -1);
        u = ui(1, 0, true);
        // In the two-number mode a third pick is refused, and tapping a number already picked
        // removes it.
        u.tapNum(1); u.tapNum(2); u.tapNum(3);
        assertTrue(u.picked() == 2 && !u.selected[3]);
        u.tapNum(1);
        assertEquals(1, u.picked());
    }

    @Test
    public void pointsAreClampedAndGoToTheFocusOrTicket() throws Exception {
        XoSoUI u = ui(0, 0, true);
        // Points are clamped to 0..9999, so 20000 becomes 9999 and -3 becomes 0; in mode 1 with
        // nothing focused, they go to the ticket as a whole.
        u.tapNum(8); u.setPts(20000);
        assertEquals(9999, u.total());
        u.setPts(-3);
        assertEquals(0, u.total());
        u = ui(1, 0, true);
        u.setPts(12);
        assertEquals(12, u.total());
    }

    @Test
    public void betChecksStopBeforeSending() throws Exception {
        XoSoUI u = ui(0, 0, true);
        // A pick with 0 points is refused with a message. 250 used against a limit of 200 reports
        // 0 left rather than a negative number. A closed period refuses the bet, and a two-number
        // mode with one pick names the tab and both counts.
        u.tapNum(3); u.bet();
        assertTrue(u.msg.startsWith("Các số"));
        u = ui(0, 250, true);
        u.tapNum(3); u.setPts(1); u.bet();
        assertTrue(u.msg.endsWith("còn 0 điểm."));
        u = ui(0, 0, false);
        u.bet();
        assertTrue(u.msg.startsWith("Đã đóng"));
        u = ui(1, 0, true);
        u.tapNum(1); u.bet();
        assertEquals("T1: chọn đủ 2 số (đang chọn 1).", u.msg);
    }

    @Test
    public void refreshKeepsPicksUntilModeChangesOrBetIsTaken() throws Exception {
        XoSoUI u = ui(0, 0, true);
        u.tapNum(4); u.setPts(2);
        // A reply for the same mode with an empty message keeps the 2 points on 4; a "Đã đặt"
        // message clears the picks, and so does a change of mode.
        load(u, state(0, 0, true, ""));
        assertEquals(2, u.spend[4]);
        load(u, state(0, 0, true, "Đã đặt"));
        assertFalse(u.selected[4]);
        u.tapNum(4);
        load(u, state(1, 0, true, ""));
        assertTrue(u.cur == 1 && u.picked() == 0);
    }

    @Test
    public void resultPageReplacesTheMarkedNumbers() throws Exception {
        XoSoUI u = ui(9, 0, true);
        u.mine[77] = true;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The result page is op 1, page 2 back, a title, not live, and one group with two numbers;
        // older pages exist but no newer ones, followed by two marked numbers and the footer.
        d.writeByte(1); d.writeShort(2); d.writeUTF(""); d.writeBoolean(false);
        d.writeByte(1); d.writeUTF(""); d.writeByte(2); d.writeUTF("12345"); d.writeUTF("00042");
        d.writeBoolean(true); d.writeBoolean(false);
        d.writeShort(2); d.writeByte(45); d.writeByte(200);
        d.writeUTF("");
        load(u, b.toByteArray());
        // The page's marked numbers replace the earlier set, so 77 is cleared while 45 is set.
        assertTrue(u.resLoaded && u.resOlder && !u.resNewer && u.mine[45] && !u.mine[77]);
        assertArrayEquals(new String[] {"12345", "00042"}, u.resNums[0]);
    }
}
