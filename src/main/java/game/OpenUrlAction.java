/*
 * Opens a link in one of three ways chosen by kind. Kind 0 asks first through the dialog, kind 1
 * hands the URL to the platform and then ends the app, and kind 2 hands it over and clears the
 * canvas; any other kind does nothing.
 */
package game;

final class OpenUrlAction implements MenuAction {
    OpenUrlAction(final byte kind, final String url) {
        this.url = url;
        this.kind = kind;
    }
    
    @Override
    public final void execute() {
        final UrlAction urlAction = new UrlAction(this.url);
        if (this.kind == 0) {
            // When messageReady is set, the dialog gets no first command and the later choice runs
            // OpenUrlNoAction; otherwise the agree action fills two slots and later runs
            // LaterAction.
            if (GameCanvas.messageReady) {
                GameCanvas.dialog.setMessage(TextData.openLinkPrompt(), null, new MenuItem(TextData.agree(), urlAction), new MenuItem(TextData.later(), new OpenUrlNoAction(this.url)));
            }
            else {
                GameCanvas.dialog.setMessage(TextData.openLinkPrompt(), new MenuItem(TextData.agree(), urlAction), new MenuItem("", urlAction), new MenuItem(TextData.later(), new LaterAction(this.url)));
            }
        }
        else if (this.kind == 1) {
            TerrainMidlet.midlet.platformRequest(this.url);
            TerrainMidlet.midlet.notifyDestroyed();
        }
        else if (this.kind == 2) {
            TerrainMidlet.midlet.platformRequest(this.url);
            GameCanvas.clean();
        }
    }
    
    private final String url;
    private final byte kind;
}
