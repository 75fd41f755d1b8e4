/*
 * Cannot be instantiated; setVolume receives the volume from TerrainMidlet.start and keeps
 * nothing.
 */
package game;

/** The sound player: a plain stand-in, since the game has no sound files to play at any volume. */
public final class SoundPlayer {
    private SoundPlayer() {
    }

    public static void setVolume(int v) {
    }
}
