/*
 * Requests an upgrade only when gold covers the cost at the current level, passing the level
 * offset from base; otherwise it reports too little gold.
 */
package game;

final class UpgradeAction implements MenuAction {
    @Override
    public final void execute() {
        if (TerrainMidlet.myInfo.gold >= Upgrades.costs[Upgrades.level]) {
            GameManager.getInstance().upgrade((byte)(Upgrades.level - Upgrades.base), (byte)0);
            GameCanvas.showInfo(TextData.upgradeRequested());
            return;
        }
        GameCanvas.sendDialog(TextData.notEnoughGold());
    }
}
