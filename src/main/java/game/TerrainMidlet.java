/*
 * Holds the static MIDlet, the player info and the game speeds. start must run before the speeds
 * are read. It loads Settings, then sets the volume, Speed, AngleSpeed, the graphic level and
 * SoundConfig.drawRgb, and finally applies the graphic setup for that level.
 */
package game;

import com.badlogic.gdx.Gdx;

/** The game's MIDlet: the player's account, the stored settings in force, and the platform calls. */
public final class TerrainMidlet {
    public static TerrainMidlet midlet;
    /** The logged-in player, null before the login answer. */
    public static Info myInfo;
    public static int Speed;
    public static int AngleSpeed;
    static int volume;

    public static final class Info {
        public int userId;
        public String name;
        public long money;
        public int gold;
    }

    /** Creates the MIDlet and applies the stored settings. */
    static void start() {
        midlet = new TerrainMidlet();
        Settings.load();
        updateVolume(Settings.getInt("sound"));
        Speed = Settings.getInt("speed");
        AngleSpeed = angleSpeedLevel(Settings.getInt("anglespeed"));
        GraphicConfig.graphicLevel = (byte) Settings.getInt("graphic");
        // drawRGB has no default, so it reads 0 and drawRgb is true unless the file stores a
        // non-zero value.
        SoundConfig.drawRgb = Settings.getInt("drawRGB") == 0;
        SoundPlayer.setVolume(volume);
        if (GraphicConfig.graphicLevel == 2) ConfigPanel.apply();
        else GraphicConfig.effects.reload();
    }

    public static void updateVolume(int v) {
        volume = v;
    }

    /** The aim's turning step for a settings level: the level itself, kept within 1..10. */
    public static int angleSpeedLevel(int level) {
        // For example, 0 becomes 1 and 15 becomes 10.
        return Math.max(1, Math.min(10, level));
    }

    /** Main-loop sleep in ms for the game speed: 25 at speed 1 down to 0 at speed 10. */
    static long loopBase() {
        // Speed is clamped to 0..10 first; speed 5 gives 25 * 5 / 9 = 13, and speed 0 gives 27.
        return 25 * (10 - Math.max(0, Math.min(10, Speed))) / 9;
    }

    /** Opens the URL in the system's browser. */
    public boolean platformRequest(String url) {
        System.out.println("[url] " + url);
        return Gdx.net.openURI(url);
    }

    /** Ends the program. */
    public void notifyDestroyed() {
        Gdx.app.exit();
    }
}
