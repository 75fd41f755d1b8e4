package game;

/** The lobby's screen, where BackAction returns outside a room. */
public final class Lobby {
    public static Screen roomScreen;

    private Lobby() {
    }
}
