/*
 * Refuses an empty room with a dialog; otherwise it marks the room's parent as pending and shows
 * the room screen.
 */
package game;

final class StartRoomAction implements MenuAction {
    StartRoomAction(final Room room) {
        this.room = room;
    }
    
    @Override
    public final void execute() {
        if (this.room.players.size() == 0) {
            GameCanvas.sendDialog(TextData.noPlayers());
            return;
        }
        this.room.parent.pending = true;
        Lobby.roomScreen.show();
    }
    
    private Room room;
}
