package game;

/** The terrain's drawing options. */
public class ConfigPanel {
    /** High graphics: the terrain is drawn with its shading. */
    static boolean shaded;

    /** Applies the high graphic level to the terrain and the effects. */
    public static void apply() {
        shaded = GraphicConfig.graphicLevel == 2;
        GraphicConfig.effects.reload();
    }
}
