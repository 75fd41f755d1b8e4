package game;

/** The sound player's volume (0..100); the game has no sound files to play. */
public final class SoundPlayer {
    static int volume;

    private SoundPlayer() {
    }

    public static void setVolume(int v) {
        volume = v;
    }
}
