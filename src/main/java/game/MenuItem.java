/*
 * Pairs a label with its action; in Menu, a null action makes the entry only close the menu.
 */
package game;

/** A labelled entry of a menu, a soft key or a dialog button. */
public class MenuItem {
    public final String label;
    public final MenuAction action;

    public MenuItem(String label, MenuAction action) {
        this.label = label;
        this.action = action;
    }
}
