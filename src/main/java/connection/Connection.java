/*
 * Declares the raw input stream, the typed input and output streams and the close call that a
 * server connection provides.
 */
package connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/** A two-way byte connection to the game server. */
public interface Connection {
    DataOutputStream openDataOutput();

    void close();

    InputStream openInput();

    DataInputStream openDataInput();
}
