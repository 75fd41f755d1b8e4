package game;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import tuat.Net;
import tuat.StatB2;

public class NetTest {
    static void reply(DataOutputStream out, int cmd, byte[] data) throws Exception {
        out.writeByte(cmd);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    @Test(timeout = 20000)
    public void loginGoesOutFramedAndTheRepliesReachStatB2AndMyInfo() throws Exception {
        int xs = StatB2.xsSeq;
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
            System.setProperty("army.name", "Lan Anh");
            NetSender.getInstance().close();
            TerrainMidlet.myInfo = null;
            GameCanvas.cScreen = new Screen();
            GameManager.getInstance().login();
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                assertEquals(GameManager.LOGIN, in.readByte());
                assertEquals(2 + "Lan Anh".length(), in.readInt());
                assertEquals("Lan Anh", in.readUTF());

                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                reply(out, -43, new byte[]{1, 2, 3});
                reply(out, -45, new byte[]{9});
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                d.writeInt(1007);
                d.writeUTF("Lan Anh");
                d.writeLong(123456789012L);
                d.writeInt(77);
                d.writeInt(1);
                d.writeInt(4);
                d.writeInt(0);
                reply(out, GameManager.LOGIN, b.toByteArray());
                // The login reply waits for the frame thread; -43 and -45 were read before it.
                while (TerrainMidlet.myInfo == null) {
                    Thread.sleep(10);
                    NetSender.dispatch();
                }
            }
        }
        TerrainMidlet.Info me = TerrainMidlet.myInfo;
        assertEquals(1007, me.userId);
        assertEquals("Lan Anh", me.name);
        assertEquals(123456789012L, me.money);
        assertEquals(77, me.gold);
        assertEquals(1, StatB2.clientFlags);
        assertEquals(4, StatB2.speedCap);
        assertEquals(0, StatB2.netNoDelay);
        assertArrayEquals(new byte[]{1, 2, 3}, StatB2.xsData);
        assertEquals(xs + 1, StatB2.xsSeq);
        synchronized (StatB2.dgQ) {
            assertArrayEquals(new byte[]{9}, (byte[]) StatB2.dgQ.lastElement());
        }
        NetSender.getInstance().close();
        StatB2.speedCap = 0;
    }

    @Test
    public void netOutSetsTcpNoDelayForOneAndLeavesItForMinusOne() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             Socket a = new Socket("127.0.0.1", ss.getLocalPort()); Socket a2 = ss.accept();
             Socket b = new Socket("127.0.0.1", ss.getLocalPort()); Socket b2 = ss.accept()) {
            StatB2.netNoDelay = 1;
            a.setTcpNoDelay(false);
            Net.out(a);
            assertTrue(a.getTcpNoDelay());
            StatB2.netNoDelay = -1;
            b.setTcpNoDelay(true);
            Net.out(b);
            assertTrue(b.getTcpNoDelay());
        }
    }
}
