/*
 * Closes the current prompt with GameCanvas.clean, then asks TerrainMidlet.midlet to open the
 * stored link.
 */
package game;

/** Opens a link through the platform's URL opener. */
final class UrlAction implements MenuAction {
    private final String url;

    UrlAction(String url) {
        this.url = url;
    }

    @Override
    public void execute() {
        GameCanvas.clean();
        TerrainMidlet.midlet.platformRequest(url);
    }
}
