/*
 * Recomputes how much of the shot trail is drawn whenever the graphics settings change.
 */
package game;

/** How much of the battle's effects is drawn, from the graphic level and the effect flag. */
public final class Effects {
    /** Smoke puffs drawn behind a flying shot; 0 turns the trail off. */
    public int trail;

    /** Takes the graphics settings again. */
    public void reload() {
        // With the flag on, level 2 gives 9 puffs, and the unset level -1 counts as level 0, which
        // gives 3.
        trail = SoundConfig.drawRgb ? 3 * (Math.max(0, GraphicConfig.graphicLevel) + 1) : 0;
    }
}
