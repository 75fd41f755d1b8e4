/*
 * Closes the link prompt through GameCanvas.clean; the link passed in is not kept.
 */
package game;

/** "Later" on a link prompt: closes it and leaves the link unopened. */
final class LaterAction implements MenuAction {
    LaterAction(String url) {
    }

    @Override
    public void execute() {
        GameCanvas.clean();
    }
}
