/*
 * Shows a framed, word-wrapped message above a one-line text input, with Cancel and OK commands
 * bound to actions the caller supplies. setMessage must run before the first paint, because paint
 * reads the wrapped lines that it sets. On each frame, update and onTick pass control to the input
 * bar before the base screen does, and on touch devices a tap inside the bar's box calls its
 * click.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends BaseScreen {
    public MessageScreen() {
        // On touch devices the input bar, the frame and the text are all raised by 15 pixels.
        int bottomOffset = 0;
        if (GameCanvas.isTouch) {
            bottomOffset = 15;
        }
        this.bottomOffset = bottomOffset;
        final TouchBar board = new TouchBar();
        (this.board = board).x = 20;
        // The bar sits 48 pixels plus one line above the bottom edge; for example, with height
        // 320, line height 14 and touch, it lands at y 243 (320 - 14 - 48 - 15).
        board.y = GameCanvas.height - Screen.lineHeight - 48 - bottomOffset;
        board.width = GameCanvas.width - 40;
        board.height = Screen.lineHeight + 2;
        board.enabled = true;
        // The bar's view is also stored in the inherited textBar field.
        this.textBar = board.view;
    }
    
    @Override
    public final void update(final int n) {
        this.board.update(n);
        super.update(n);
    }
    
    @Override
    public final void onTick() {
        this.board.tick();
        if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(this.board.x, this.board.y, this.board.width, this.board.height)) {
            this.board.click();
        }
        super.onTick();
    }
    
    @Override
    public final void paint(final Graphics painter) {
        Screen.drawFrame(8, GameCanvas.height - 102 - this.bottomOffset, GameCanvas.width - 16, 69, painter);
        // The text block is centred on height - 85. For example, 4 lines of height 12 start 24
        // pixels above that point.
        int y = GameCanvas.height - 85 - (this.lines.length >> 1) * Fonts.normal.getHeight();
        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.normal.drawString(painter, this.lines[i], GameCanvas.halfWidth, y - this.bottomOffset, 2);
            y += Fonts.normal.getHeight();
        }
        this.board.paint(painter);
        super.paint(painter);
    }
    
    public final void setMessage(final String s, final MenuAction okAction, final MenuAction cancelAction, final int n) {
        // Clearing the text and setting the limit first means each call starts with an empty field
        // limited by n.
        this.board.setText("");
        this.board.setLimit(n);
        // Text wraps to the input bar's width, which is 40 pixels less than the screen.
        this.lines = Fonts.normal.wrap(s, GameCanvas.width - 40);
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        // Both commands are rebuilt on every call so they follow the new actions; the left one
        // cancels and the right one confirms.
        this.leftCmd = new MenuItem(TextData.cancel(), this.cancelAction);
        this.rightCmd = new MenuItem("OK", this.okAction);
    }
    
    public TouchBar board;
    private String[] lines;
    private MenuAction okAction;
    private MenuAction cancelAction;
    private int bottomOffset;
}
