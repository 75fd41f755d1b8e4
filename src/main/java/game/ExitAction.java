/*
 * Sends a prebuilt packet through the shared sender when executed; a send failure is only printed,
 * not rethrown.
 */
package game;

final class ExitAction implements MenuAction {
    ExitAction(final Packet target) {
        this.target = target;
    }
    
    @Override
    public final void execute() {
        try {
            NetSender.getInstance().send(this.target);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private Packet target;
}
