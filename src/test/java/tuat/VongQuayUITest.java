/*
 * Drives the wheel screen VongQuayUI with hand-built state replies laid out in the order
 * ArmyServer.wheelState writes them. One end-to-end case runs over a loopback socket, where
 * opening the menu subscribes and buying sends op 1. Each load puts a reply in ServerState.vqData,
 * bumps vqSeq and polls the screen. The remaining cases cover cells per points, clamping a
 * purchase to the points left, replaying only newly seen spins, and reading a spin with 41 names.
 */
package tuat;

import static org.junit.Assert.*;

import game.NetSender;

import java.io.*;
import java.net.*;

import org.junit.Test;

public class VongQuayUITest {
    /** The player holds mine of mine + 5 points; the last spin has 4 cells, winning cell 2. */
    static byte[] state(int mine, int spin) throws IOException {
        return state(mine, spin, 0);
    }

    /** As above, with spinners spin names of 1 point each before the spin's layout. */
    static byte[] state(int mine, int spin, int spinners) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // These fields are the round title, 30 s left, buying open, price 1000, at most 50 points,
        // 99000 coins and can buy; the note, own points, total and an empty participant list
        // follow.
        d.writeByte(0); d.writeUTF(""); d.writeInt(30); d.writeBoolean(true); d.writeLong(1000);
        d.writeInt(50); d.writeLong(99000); d.writeBoolean(true); d.writeUTF(""); d.writeInt(mine); d.writeInt(mine + 5);
        d.writeShort(0); d.writeInt(spin); d.writeShort(spinners);
        for (int i = 0; i < spinners; i++) { d.writeUTF("P" + i); d.writeInt(1); }
        // These fields are winner index 1, four cells owned by players 1,0,1,1, winning cell 2 and
        // the spin text, then one history line and an empty message.
        d.writeShort(1); d.writeShort(4); d.write(new byte[] {1, 0, 1, 1}); d.writeShort(2); d.writeUTF("");
        d.writeByte(1); d.writeUTF("H"); d.writeUTF("");
        return b.toByteArray();
    }

    static VongQuayUI load(VongQuayUI v, byte[] data) {
        ServerState.vqData = data;
        ServerState.vqSeq++;
        v.poll();
        return v;
    }

    static VongQuayUI ui() throws Exception {
        java.lang.reflect.Constructor<VongQuayUI> c = VongQuayUI.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /**
     * Reads one client-sent frame: the -44 command byte, an int length, then that many payload
     * bytes.
     */
    static byte[] packet(DataInputStream in) throws IOException {
        assertEquals(-44, in.readByte());
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    @Test(timeout = 5000)
    public void menuOpensWheelLoadsStateAndSendsBuy() throws Exception {
        // A loopback server on a free port; the existing NetSender is closed before army.server is
        // pointed at this port.
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        NetSender.getInstance().close();
        System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
        // Value 1 in clientFlags is the wheel bit that ArmyServer's login sets when the wheel is
        // on.
        ServerState.clientFlags = 1;
        assertEquals("VÒNG QUAY", XoSoUI.addMenu(new String[] {"Cài đặt"})[2]);
        assertTrue(XoSoUI.menu(0, 2));
        DataInputStream in = new DataInputStream(ss.accept().getInputStream());
        assertArrayEquals(new byte[] {0}, packet(in));
        VongQuayUI v = load(VongQuayUI.inst, state(10, 0));
        assertTrue(v.loaded && v.total == 15);
        v.setBuy(7); v.doBuy();
        // A buy is op 1 followed by the points as a big-endian int.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 7}, packet(in));
        ss.close();
    }

    @Test
    public void layoutGivesCellsByPointsAtLeastOneSameForSameSeed() {
        // Points 3 and 1 total under 120, so each point gets exactly one cell.
        assertArrayEquals(new int[] {3, 1}, VongQuayUI.counts(VongQuayUI.layout(null, new int[] {3, 1}, 2, 7, 0), 2));
        // past 120 points cells scale: 600 -> 120 cells, 1 -> 0 raised to 1
        int[] p = {600, 1};
        byte[] box = VongQuayUI.layout(null, p, 2, 7, 0);
        assertArrayEquals(new int[] {120, 1}, VongQuayUI.counts(box, 2));
        assertArrayEquals(box, VongQuayUI.layout(null, p, 2, 7, 0));
    }

    @Test
    public void buyIsClampedToThePointsLeft() throws Exception {
        VongQuayUI v = ui();
        // With 45 of 50 points held, 8 is cut to the 5 left and a negative amount is raised to 1;
        // with no points left, the amount still floors at 1.
        v.maxPts = 50; v.mine = 45; v.setBuy(8);
        assertEquals(5, v.buy);
        v.setBuy(-2);
        assertEquals(1, v.buy);
        v.mine = 50; v.setBuy(3);
        assertEquals(1, v.buy);
    }

    @Test
    public void onlyANewSpinAfterLoadingAnimatesAndLandsOnTheWinningCell() throws Exception {
        // Spin 3 comes with the first load, so it counts as already seen and is not animated.
        VongQuayUI v = load(ui(), state(0, 3));
        assertEquals(0, v.animAt);
        load(v, state(2, 3));
        v.loaded = false; // reopened: the first reply's spin is not replayed
        load(v, state(2, 4));
        assertEquals(0, v.animAt);
        load(v, state(2, 5));
        assertTrue(v.animAt > 0);
        // cell 2 of 4 has its centre 225 degrees from the start; the pointer is at 90
        assertEquals(90f, (v.animTo + 225f) % 360f, 0.01f);
    }

    @Test
    public void aSpinOfFortyOneParticipantsIsReadToTheEnd() throws Exception {
        // All 41 spin names must be read, so that the cells, the winning cell and the history
        // after them are read from the right place.
        VongQuayUI v = load(ui(), state(0, 3, 41));
        assertEquals(41, v.sn);
        assertEquals("P40", v.sNames[40]);
        assertTrue(v.loaded && v.nHist == 1 && v.winSeg == 2);
    }
}
