/*
 * A static holder only; the private constructor prevents instances.
 */
package game;

/** The room screen: the PlayerState of the room last chosen in the room list. */
public final class Lobby {
    public static Screen roomScreen;

    private Lobby() {
    }
}
