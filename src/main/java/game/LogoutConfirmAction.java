/*
 * Ends the session in order: the logout goes out before the connection is closed, and then the
 * MIDlet is destroyed.
 */
package game;

/** Logs out: tells the server, drops the connection and ends the program. */
final class LogoutConfirmAction implements MenuAction {
    @Override
    public void execute() {
        GameManager.getInstance().logout();
        NetSender.getInstance().close();
        TerrainMidlet.midlet.notifyDestroyed();
    }
}
