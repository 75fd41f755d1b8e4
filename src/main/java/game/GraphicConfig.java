package game;

/** The graphics settings in force. */
public class GraphicConfig extends Screen {
    /** 0 low, 1 medium, 2 high; -1 before a level is chosen. */
    public static byte graphicLevel = -1;
    /** The battle's effects, sized by the graphics settings. */
    public static final Effects effects = new Effects();
}
