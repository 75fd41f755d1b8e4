/*
 * Closes the link prompt through GameCanvas.clean; the url argument is ignored.
 */
package game;

/** Declines a link prompt: closes it without opening the link. */
final class OpenUrlNoAction implements MenuAction {
    OpenUrlNoAction(String url) {
    }

    @Override
    public void execute() {
        GameCanvas.clean();
    }
}
