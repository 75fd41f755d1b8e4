/*
 * Stores the typed first force. For player types 6 and 8 it reuses the same input screen to ask
 * for a second value, which SpinAction handles.
 */
package game;

final class SetupRoundAction implements MenuAction {
    @Override
    public void execute() {
        int force;
        try {
            // Input that is empty or not a number falls back to a force of 30.
            force = Integer.parseInt(GameCanvas.fromInput.board.text());
        }
        catch (Exception ex) {
            force = 30;
        }
        // Without a players array the force is not stored and applied keeps its old value.
        if (Match.players == null) {
            GameCanvas.sendDialog("H\u00e3y v\u00e0o ph\u00f2ng thi \u0111\u1ea5u \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y");
            return;
        }
        ImageBank.force1 = force;
        final byte kind = Match.players[GraphicConfig.myIndex].type;
        if (kind == 6 || kind == 8) {
            GameCanvas.fromInput.setMessage("L\u1ef1c b\u1eafn 2", new SpinAction(), new SpinCancelAction(), 1);
            GameCanvas.fromInput.board.setText(String.valueOf(ImageBank.force2));
            GameCanvas.inputSystem = GameCanvas.fromInput;
        }
        else {
            GameCanvas.clean();
        }
        // This is set to 1 in both branches, even while the second input is still open.
        SetupRoundAction.applied = 1;
    }
    
    public static int applied;
}
