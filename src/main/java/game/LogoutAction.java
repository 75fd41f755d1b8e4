/*
 * Asks a yes/no logout question naming the player; yes runs LogoutConfirmAction.
 */
package game;

final class LogoutAction implements MenuAction {
    @Override
    public final void execute() {
        GameCanvas.sendYesNo(TextData.logoutPrompt() + TerrainMidlet.myInfo.name + "?", new LogoutConfirmAction());
    }
}
