/*
 * Sends a tournament registration request for the selected entry, only while the owner's cooldown
 * is zero; the request's joining flag is true when the entry is unregistered, and then the
 * player's money must cover the entry fee and the cooldown is set to 30 before a waiting dialog
 * appears and the request goes out.
 */
package game;

import tuat.DauGiaiUI;

final class StartAction implements MenuAction
{
    private PlayerState owner;

    StartAction(PlayerState owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        boolean joining;
        if (this.owner.cooldown == 0) {
            joining = !((ItemSlot)DauGiaiUI.slot(this.owner.entries, PlayerState.getSelectedIndex(this.owner))).registered;

            if (joining) {
                if (TerrainMidlet.myInfo.money < PlayerState.getEntryFee(this.owner)) {
                    GameCanvas.sendDialog(TextData.notEnoughMoneyText());
                    return;
                }

                this.owner.cooldown = 30;
            }

            GameCanvas.sendDialogWaiting(TextData.waitingText());
            GameManager.getInstance().setTournamentId(this.owner.tournamentId);

            GameManager.getInstance().sendRegister(joining);
        }
    }
}
