/*
 * Refuses to leave when the selected entry is registered by another player and shows a dialog
 * instead; otherwise it leaves via GameManager and shows the room screen if PlayerState.current is
 * set, else the main menu.
 */
package game;

import tuat.DauGiaiUI;

final class OkAction implements MenuAction
{
    private PlayerState owner;

    OkAction(PlayerState owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        ItemSlot slot;
        if ((slot = (ItemSlot)DauGiaiUI.slot(this.owner.entries, PlayerState.getSelectedIndex(this.owner))).registered && slot.ownerId != PlayerState.getPlayerId(this.owner))
            GameCanvas.sendDialog(TextData.registeredByOtherText());
        else {
            GameManager.getInstance().leave();

            if (PlayerState.current == null)
                Game.mainMenu.show();
            else
                Lobby.roomScreen.show();
        }
    }
}
