package game;

/** Where the player is: the current room or match (null in the lobby) and the screen to go back to. */
public final class GameState {
    public static Object current;
    public static Screen fallback;

    private GameState() {
    }
}
