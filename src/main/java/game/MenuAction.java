/*
 * A single-method callback, so lambdas and method references can serve as actions.
 */
package game;

/** What a menu entry or soft key does when chosen. */
public interface MenuAction {
    void execute();
}
