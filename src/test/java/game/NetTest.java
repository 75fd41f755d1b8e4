/*
 * Runs the login over a real loopback socket and checks the frame written on the wire and the
 * replies read back. The server side writes three frames in a row; the -43 and -45 payloads land
 * in ServerState at once, while the login reply fills myInfo and the client options only after
 * NetSender.dispatch runs. A second test checks how Net.out applies netNoDelay to a socket.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import tuat.Net;
import tuat.ServerState;

public class NetTest {
    /**
     * Port 0 picks a free port; the backlog of 5 leaves room for both connections of the second
     * test.
     */
    static ServerSocket server() throws Exception {
        return new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @Test(timeout = 20000)
    public void loginGoesOutFramedAndTheRepliesReachStatB2AndMyInfo() throws Exception {
        // xsSeq is static and may have been raised earlier, so the check after login compares
        // against this value.
        int xs = ServerState.xsSeq;
        try (ServerSocket ss = server()) {
            System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
            System.setProperty("army.name", "Lan Anh");
            // Closing the sender makes login open a new connection to the address just set.
            NetSender.getInstance().close();
            TerrainMidlet.myInfo = null;
            GameCanvas.cScreen = new Screen();
            GameManager.getInstance().login();
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                assertEquals(1, in.readByte());
                // The length 9 is the 2-byte UTF length plus the 7 bytes of "Lan Anh".
                assertEquals(9, in.readInt());
                assertEquals("Lan Anh", in.readUTF());

                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                // Framed as cmd, int length, payload: -43 {1,2,3}, -45 {9}, then the login reply (37 bytes).
                d.write(new byte[]{-43, 0, 0, 0, 3, 1, 2, 3, -45, 0, 0, 0, 1, 9, 1, 0, 0, 0, 37});
                // The 37 bytes are the int id 4, the name 2 + 7, the long 8 and four ints 16: 4 +
                // 9 + 8 + 16 = 37.
                d.writeInt(1007);
                d.writeUTF("Lan Anh");
                d.writeLong(123456789012L);
                d.writeInt(77);
                // The last three ints become clientFlags 1, speedCap 4 and netNoDelay 0, as
                // checked below.
                d.writeInt(1);
                d.writeInt(4);
                d.writeInt(0);
                s.getOutputStream().write(b.toByteArray());
                // The login reply waits for the frame thread; -43 and -45 were read before it.
                while (TerrainMidlet.myInfo == null) {
                    Thread.sleep(10);
                    // dispatch runs the queued replies on this thread, as a frame would.
                    NetSender.dispatch();
                }
            }
        }
        TerrainMidlet.Info me = TerrainMidlet.myInfo;
        assertEquals("1007 Lan Anh 123456789012 77", me.userId + " " + me.name + " " + me.money + " " + me.gold);
        assertEquals("1 4 0", ServerState.clientFlags + " " + ServerState.speedCap + " " + ServerState.netNoDelay);
        assertArrayEquals(new byte[]{1, 2, 3}, ServerState.xsData);
        // One -43 frame raises the sequence number by exactly one.
        assertEquals(xs + 1, ServerState.xsSeq);
        // dgQ is locked while its last element is read.
        synchronized (ServerState.dgQ) {
            assertArrayEquals(new byte[]{9}, (byte[]) ServerState.dgQ.lastElement());
        }
        NetSender.getInstance().close();
    }

    @Test
    public void netOutSetsTcpNoDelayForOneAndLeavesItForMinusOne() throws Exception {
        try (ServerSocket ss = server(); Socket a = new Socket("127.0.0.1", ss.getLocalPort()); Socket a2 = ss.accept();
             Socket b = new Socket("127.0.0.1", ss.getLocalPort()); Socket b2 = ss.accept()) {
            ServerState.netNoDelay = 1;
            a.setTcpNoDelay(false);
            // netNoDelay 1 switches TCP_NODELAY on where it was off.
            Net.out(a);
            assertTrue(a.getTcpNoDelay());
            ServerState.netNoDelay = -1;
            b.setTcpNoDelay(true);
            // The socket was set to true first, so any change made for -1 would show as false.
            Net.out(b);
            assertTrue(b.getTcpNoDelay());
        }
    }
}
