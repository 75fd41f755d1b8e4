/*
 * Reads the typed text of GameCanvas.fromInput into ImageBank.force2, then closes the prompt with
 * GameCanvas.clean even when parsing fails.
 */
package game;

/** OK of the second "Lực bắn" prompt (types 6 and 8): takes force2, keeping the old value when the input is no number. */
final class SpinAction implements MenuAction {
    @Override
    public void execute() {
        try {
            ImageBank.force2 = Integer.parseInt(GameCanvas.fromInput.board.text());
        } catch (NumberFormatException e) {
        }
        GameCanvas.clean();
    }
}
