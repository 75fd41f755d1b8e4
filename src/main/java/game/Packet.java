/*
 * Buffers one outgoing message in memory until NetSender frames and sends it.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One message to the server: a command id and the payload written through writer(). */
public final class Packet {
    final byte cmd;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buf);

    public Packet(byte cmd) {
        this.cmd = cmd;
    }

    public DataOutputStream writer() {
        return out;
    }

    byte[] bytes() {
        // Copies what has been written so far, so all writes must be done before the packet is
        // sent.
        return buf.toByteArray();
    }

    public void close() throws IOException {
        out.close();
    }
}
