/*
 * Keeps one socket to the server, opened lazily by the first send, and frames outgoing Packets.
 * Each connection gets its own daemon reader thread, which splits incoming frames and either
 * stores them for ServerState or queues them. dispatch later drains that queue on the game thread
 * into GameManager.handle. close only drops the socket; the old reader ends once its reads fail.
 */
package game;

import app.net.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import tuat.ServerState;

/**
 * The connection to the game server (army.server, default 127.0.0.1:8190). A message is the
 * command byte, the payload length as an int, then the payload. A reader thread hands -43, -44
 * and -45 to ServerState and queues the rest for GameManager on the game's frame thread.
 */
public final class NetSender {
    private static NetSender instance;
    private static final Vector inbox = new Vector();
    private SocketConnection conn;

    public static synchronized NetSender getInstance() {
        if (instance == null) instance = new NetSender();
        return instance;
    }

    private synchronized SocketConnection connection() {
        if (conn == null) {
            // The property is split on ':', so it must hold host:port.
            String[] a = System.getProperty("army.server", "127.0.0.1:8190").split(":");
            final SocketConnection c = new SocketConnection(a[0], Integer.parseInt(a[1]));
            conn = c;
            // The thread is bound to this connection, so after a close and reconnect a new reader
            // serves the new socket.
            Thread t = new Thread(() -> read(c), "net-reader");
            // Daemon, so the reader does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }
        return conn;
    }

    /**
     * Synchronized so that frames sent from different threads are not interleaved.
     */
    public synchronized void send(Packet p) throws IOException {
        byte[] data = p.bytes();
        DataOutputStream out = connection().openDataOutput();
        out.writeByte(p.cmd);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** Drops the connection; the next send opens a new one. */
    public synchronized void close() {
        if (conn != null) conn.close();
        conn = null;
    }

    private void read(SocketConnection c) {
        try {
            DataInputStream in = c.openDataInput();
            while (true) {
                byte cmd = in.readByte();
                // The length prefix sizes the buffer, and readFully blocks until the whole payload
                // has arrived.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                deliver(cmd, data);
            }
        } catch (Exception e) {
            // Any failure, including the socket closing, ends this reader.
            System.out.println("[net] closed: " + e);
        }
    }

    static void deliver(byte cmd, byte[] data) {
        if (cmd == -43) {
            ServerState.xsData = data;
            // Only the newest -43 payload is kept; the counter rises so readers can tell a new one
            // has come.
            ServerState.xsSeq++;
        } else if (cmd == -44) {
            ServerState.vqData = data;
            ServerState.vqSeq++;
        } else if (cmd == -45) {
            synchronized (ServerState.dgQ) {
                ServerState.dgQ.addElement(data);
            }
        } else {
            synchronized (inbox) {
                // The command byte is boxed to a Byte, which dispatch unboxes.
                inbox.addElement(new Object[]{cmd, data});
            }
        }
    }

    /** Runs the queued replies' handlers; called once a frame on the game's thread. */
    static void dispatch() {
        while (true) {
            Object[] m;
            synchronized (inbox) {
                // One message is taken per lock and handled outside it, so handlers do not block
                // the reader thread.
                if (inbox.isEmpty()) return;
                m = (Object[]) inbox.elementAt(0);
                inbox.removeElementAt(0);
            }
            try {
                GameManager.handle((Byte) m[0], new DataInputStream(new ByteArrayInputStream((byte[]) m[1])));
            } catch (Exception e) {
                // A failing handler is logged and the remaining messages are still handled.
                e.printStackTrace();
            }
        }
    }
}
