/*
 * Keeps integer settings in a Properties file named by the army.settings system property, or
 * caidat_pc.txt if it is unset. load puts the defaults in first and lets the file override them.
 * getInt and setInt load on first use, and setInt writes the whole set back each time.
 */
package game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/** Int settings by key, kept across runs in a file (army.settings, default caidat_pc.txt). */
public final class Settings {
    /**
     * Keys and values alternate; a key missing both here and in the file, such as drawRGB, reads
     * as 0.
     */
    private static final String[] DEFAULTS = {"sound", "50", "vibrate", "5", "speed", "5", "anglespeed", "5", "graphic", "1"};
    private static Properties props;

    private Settings() {
    }

    static File file() {
        return new File(System.getProperty("army.settings", "caidat_pc.txt"));
    }

    /** Reads the file again. */
    public static void load() {
        props = new Properties();
        for (int i = 0; i < DEFAULTS.length; i += 2) props.setProperty(DEFAULTS[i], DEFAULTS[i + 1]);
        try (FileInputStream in = new FileInputStream(file())) {
            props.load(in);
        } catch (Exception ignored) {
        }
    }

    public static int getInt(String key) {
        if (props == null) load();
        try {
            return Integer.parseInt(props.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setInt(String key, int value) {
        if (props == null) load();
        props.setProperty(key, String.valueOf(value));
        try (FileOutputStream out = new FileOutputStream(file())) {
            props.store(out, "cai dat game");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
