/*
 * Keeps one 4 KB buffered stream for the current socket, rebuilding it when another socket is
 * passed, and applies ServerState.netNoDelay: negative leaves Nagle untouched, 1 enables
 * TCP_NODELAY, other values disable it.
 */
package tuat;

public final class Net {
    static volatile java.net.Socket sock;
    static java.io.OutputStream out;

    public static synchronized java.io.OutputStream out(java.net.Socket s) throws java.io.IOException {
        if (s != sock || out == null) { sock = s;
            out = new java.io.BufferedOutputStream(s.getOutputStream(), 4096); apply(); }
        return out;
    }

    public Net() { apply(); }

    static void apply() {
        int v = ServerState.netNoDelay; java.net.Socket s = sock;
        if (v >= 0 && s != null) try { s.setTcpNoDelay(v == 1); } catch (Exception ignored) {}
    }
}
