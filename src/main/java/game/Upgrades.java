/*
 * Keeps the upgrade state sent by the server in static fields and shows it on one shared screen.
 * read replaces level, base, costs and note. Each update offers the upgrade item only while a cost
 * exists for the current level. paint shows the level, the next cost, the player's gold and the
 * note.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The player's upgrade as the server tells it: the level, the level it counts from (base) and
 * the gold it costs to go up from each level (costs[level]); and the screen that asks for it.
 */
final class Upgrades extends Screen {
    static int level, base;
    /**
     * Empty until the first read, so the screen offers no upgrade and shows the top-level text.
     */
    static int[] costs = {};
    /** The server's last word on an upgrade request. */
    static String note = "";
    static Upgrades screen;
    private final MenuItem upgrade = new MenuItem("Nâng cấp", new UpgradeAction());

    Upgrades() {
        rightCmd = new MenuItem("Trở lại", () -> Game.mainMenu.show());
    }

    static void open() {
        if (screen == null) screen = new Upgrades();
        screen.show();
    }

    /** The server's upgrade info: level, base, costs, and a message for the player (may be empty). */
    static void read(DataInputStream in) throws IOException {
        level = in.readByte();
        base = in.readByte();
        int[] c = new int[in.readByte()];
        for (int i = 0; i < c.length; i++) c[i] = in.readInt();
        costs = c;
        note = in.readUTF();
    }

    @Override
    public void update() {
        // There is no cost beyond the last level, so nothing to ask for there.
        centerCmd = level < costs.length ? upgrade : null;
        super.update();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        int x = GameCanvas.halfWidth, lh = Fonts.normal.getHeight() + 8;
        Fonts.large.drawString(g, "NÂNG CẤP", x, 20, 2);
        TerrainMidlet.Info me = TerrainMidlet.myInfo;
        Fonts.normal.drawString(g, "Cấp hiện tại: " + level, x, 90, 2);
        // Example with level 2 and four costs: the line shows costs[2] as the price for level 3;
        // at level 4 it shows the top-level text.
        Fonts.normal.drawString(g, level < costs.length ? "Giá lên cấp " + (level + 1) + ": " + costs[level] + " vàng" : "Đã đạt cấp cao nhất", x, 90 + lh, 2);
        // Shows 0 gold until the login answer sets myInfo.
        Fonts.normal.drawString(g, "Vàng của bạn: " + (me == null ? 0 : me.gold), x, 90 + 2 * lh, 2);
        Fonts.normal.drawString(g, note, x, 90 + 4 * lh, 2);
        super.paint(g);
    }
}
