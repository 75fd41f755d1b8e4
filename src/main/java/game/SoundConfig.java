package game;

/** Drawing options: drawRgb turns the coloured effects on. */
public class SoundConfig {
    public static boolean drawRgb = true;
}
