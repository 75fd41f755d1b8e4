/*
 * Holds static state shared across threads: volatile fields so a value written by one thread is
 * seen by others, a Vector used as a message queue, and tier(), which maps a rank value onto its
 * 1000-wide band.
 */
package tuat;

import java.util.Vector;

/**
 * Values the server hands to the tuat screens: the newest -43 and -44 replies with their sequence
 * numbers, the queue of -45 messages, and the client options sent at login.
 */
public final class ServerState {
    /** TCP_NODELAY: 1 on, 0 off, below 0 leave the socket alone. */
    public static volatile int netNoDelay = -1;
    /** Lowest main-loop sleep level 1..9, 0 for none. */
    public static volatile int speedCap;
    /** Bit 1: the wheel is open. */
    public static volatile int clientFlags;
    public static volatile byte[] xsData;
    public static volatile int xsSeq;
    public static volatile byte[] vqData;
    public static volatile int vqSeq;
    public static final Vector dgQ = new Vector();

    private ServerState() {
    }

    /** The rank tier 0..8 of a rank value 1..9000 (1000 a tier), -1 outside. */
    public static int tier(int p) {
        // Example: 1000 gives 999/1000 = 0, 1001 gives 1, 9000 gives 8; 0 and 9001 give -1.
        return p < 1 || p > 9000 ? -1 : (p - 1) / 1000;
    }
}
