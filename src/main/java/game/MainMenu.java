/*
 * Runs the main menu screen: show builds the entry list, update reacts to keys and taps, select
 * dispatches an entry by its label, and paint draws the player's money and gold above the rows.
 */
package game;

import javax.microedition.lcdui.Graphics;

import tuat.XoSoUI;

/** The main menu: a list of entries chosen with 2/8 and 5, or by a tap. */
public final class MainMenu extends Screen {
    static final String[] ENTRIES = {"Phòng chơi", "Cửa hàng", "Nâng cấp", "Cài đặt", "Đăng xuất"};
    String[] entries = ENTRIES;
    int index;
    static final int TOP = 90, ROW = 34;

    @Override
    public void show() {
        // The list can gain or lose entries each time it is shown, so the index is reset when it
        // falls past the end.
        entries = XoSoUI.addMenu(ENTRIES);
        if (index >= entries.length) index = 0;
        super.show();
    }

    @Override
    public void update() {
        boolean[] k = GameCanvas.inputKey;
        int n = entries.length;
        // An empty list takes no input.
        if (n == 0) return;
        index = Screen.moveIndex(index, n);
        if (k[5]) { k[5] = false; select(index); return; }
        if (GameCanvas.onClick && GameCanvas.yTouch >= TOP) {
            // Rows are 34 pixels apart starting at y 90, so a tap at y 160 gives row 2.
            int i = (GameCanvas.yTouch - TOP) / ROW;
            if (i < n) {
                index = i;
                select(i);
            }
        }
    }

    void select(int i) {
        // XoSoUI gets the choice first; when it takes it, nothing else runs.
        if (XoSoUI.menu(0, i)) return;
        String e = entries[i];
        // Entries are matched by label rather than by position, so entries added by XoSoUI do not
        // shift the behaviour of the fixed ones.
        if (e.equals("Phòng chơi")) RoomList.instance.show();
        if (e.equals("Cài đặt")) {
            GameState.current = GameState.fallback = this;
            if (SettingsScreen.instance == null) SettingsScreen.instance = new SettingsScreen();
            SettingsScreen.instance.show();
        } else if (e.equals("Cửa hàng")) {
            BidPanel.open();
        } else if (e.equals("Nâng cấp")) {
            Upgrades.open();
        } else if (e.equals("Đăng xuất") && TerrainMidlet.myInfo != null) {
            new LogoutAction().execute();
        }
    }

    @Override
    public void animate() {
        Renderer.update();
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        Renderer.paint(g);
        int w = GameCanvas.width;
        Fonts.large.drawString(g, "MENU", w >> 1, 20, 2);
        TerrainMidlet.Info me = TerrainMidlet.myInfo;
        Fonts.normal.drawString(g, me == null ? "Đang đăng nhập..." : me.name + " - " + me.money + " xu - " + me.gold + " vàng", w >> 1, 52, 2);
        for (int i = 0; i < entries.length; i++) {
            int y = TOP + i * ROW;
            // Rows are drawn 6 pixels shorter than their pitch to leave a gap between them.
            Screen.drawRow(g, 40, y, w - 80, ROW - 6, i == index);
            Fonts.normal.drawString(g, entries[i], w >> 1, y + (ROW - 6 - Fonts.normal.getHeight()) / 2, 2);
        }
        super.paint(g);
    }
}
