/*
 * A static holder for where the settings screen returns to; it is never instantiated.
 */
package game;

/** Where settings return: current is null while the player is in a room (back to the room screen), else fallback. */
public final class GameState {
    public static Object current;
    public static Screen fallback;

    private GameState() {
    }
}
