package game;

final class ExitAction implements MenuAction {
    ExitAction(final Session target) {
        this.target = target;
    }
    
    @Override
    public final void execute() {
        // A failed send is only logged. The user is never told about it.
        try {
            Client.instance.send(this.target);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private Session target;
}
