/*
 * Adapts a TCP socket to the Connection interface. The constructor opens the socket at once, and
 * each open method hands out a stream over that same socket, with the data variants wrapping the
 * raw streams. Output comes from Net.out rather than straight from the socket. Checked exceptions
 * from socket calls are rethrown unchanged but undeclared through sneakyThrow, so callers must
 * catch them without compiler help.
 */
package app.net;

import connection.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import tuat.Net;

public class SocketConnection
implements Connection
{
    protected Socket socket;
    
    public SocketConnection(final String host, final int port) {
        try {
            this.socket = new Socket(host, port);
        } catch (Throwable t) {
            // Writing throw here lets the compiler see the block as ending, even though
            // sneakyThrow throws itself and never returns.
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public DataOutputStream openDataOutput() {
        // Each call builds a new DataOutputStream around whatever openOutput returns.
        return new DataOutputStream(this.openOutput());
    }
    
    @Override
    public void close() {
        try {
            this.socket.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public InputStream openInput() {
        try {
            return this.socket.getInputStream();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public DataInputStream openDataInput() {
        return new DataInputStream(this.openInput());
    }
    
    public OutputStream openOutput() {
        try {
            return Net.out(this.socket);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails at runtime; the
        // RuntimeException return type only exists so callers can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
