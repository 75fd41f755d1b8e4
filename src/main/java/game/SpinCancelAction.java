/*
 * Only closes the prompt with GameCanvas.clean, leaving ImageBank.force2 untouched.
 */
package game;

/** Cancel of the second "Lực bắn" prompt: force2 stays as it was. */
final class SpinCancelAction implements MenuAction {
    @Override
    public void execute() {
        GameCanvas.clean();
    }
}
