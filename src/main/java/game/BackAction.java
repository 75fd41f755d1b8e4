/*
 * Clears the canvas, then shows the room screen when no current game exists, else the fallback
 * screen.
 */
package game;

final class BackAction implements MenuAction {
    @Override
    public final void execute() {
        GameCanvas.clean();
        if (GameState.current == null) {
            Lobby.roomScreen.show();
            return;
        }
        GameState.fallback.show();
    }
}
