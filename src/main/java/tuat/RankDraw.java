package tuat;

import game.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ve huy hieu rank va icon bang canh ten nhan vat (tran dau / trong phong).
 */
public final class RankDraw {
    private static final String[] PNG = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    private static Image[] badges;

    private RankDraw() {
    }

    // Bit 1 = an icon bang, bit 2 = an huy hieu rank; -1 = chua doc tu Settings.
    private static int cfg = -1;

    static int cfg() {
        if (cfg < 0) {
            int f = 0;
            try {
                if (Settings.getInt("rkclan") == 1) {
                    f |= 1;
                }
                if (Settings.getInt("rkrank") == 1) {
                    f |= 2;
                }
            } catch (Throwable e) {
            }
            cfg = f;
        }
        return cfg;
    }

    public static boolean clanOn() {
        return (cfg() & 1) == 0;
    }

    public static boolean rankOn() {
        return (cfg() & 2) == 0;
    }

    // Xu ly phim tren man cau hinh; 6 = dong icon bang, 7 = dong icon rank.
    public static int cfgNav(int K, boolean[] bat_ban) {
        try {
            if (K == 5 && bat_ban[8]) {
                bat_ban[8] = false;
                return 6;
            }
            if (K == 0 && bat_ban[2]) {
                bat_ban[2] = false;
                return 7;
            }
            if (K != 6 && K != 7) {
                return K;
            }
            if (bat_ban[8]) {
                bat_ban[8] = false;
                return K == 6 ? 7 : 0;
            }
            if (!bat_ban[2]) {
                if (bat_ban[4] || bat_ban[6]) {
                    bat_ban[4] = false;
                    bat_ban[6] = false;
                    // Dao bit tuong ung roi luu lai
                    int b = K == 6 ? 1 : 2;
                    cfg = cfg() ^ b;
                    try {
                        Settings.setInt(K == 6 ? "rkclan" : "rkrank",
                                (cfg & b) != 0 ? 1 : 0);
                    } catch (Throwable e) {
                    }
                    return K;
                }
                return K;
            }
            bat_ban[2] = false;
            return K - 1;
        } catch (Throwable e) {
            return K;
        }
    }

    public static String cfgText(int l) {
        switch (l) {
            case 0:
                return "";
            case 1:
                return clanOn() ? "" : "Kh\u00f4ng hi\u1ec7n";
            case 2:
                return "Icon rank:";
            default:
                return rankOn() ? "" : "Kh\u00f4ng hi\u1ec7n";
        }
    }

    /**
     * Huy hieu rank theo tier cua p, nap tu PNG lan dau. null neu tier ngoai
     * bang.
     */
    static Image badge(int p) {
        int w = ServerState.tier(p);
        if (w < 0 || w >= PNG.length) {
            return null;
        }
        if (badges == null) {
            badges = new Image[PNG.length];
            for (int t = 0; t < PNG.length; t++) {
                try {
                    String png = PNG[t];
                    byte[] data = new byte[png.length()];
                    for (int j = 0; j < data.length; j++) {
                        data[j] = (byte) png.charAt(j);
                    }
                    badges[t] = Image.createImage(data, 0, data.length);
                } catch (Throwable e) {
                }
            }
        }
        return badges[w];
    }

    static int barH(int func) {
        return (func == 10) ? 46 : 40;
    }

    /**
     * Ve icon bang va huy hieu rank phia tren nhan vat trong tran. cx/cy = toa
     * do nhan vat; your = co ve icon bang hv hay khong.
     */
    public static void iconsMatch(Graphics g, int p, int cx, int cy,
            int func, Image hv, boolean your) {
        try {
            int top = cy - barH(func) - 3;   // phia tren thanh cao barH, cach 3px
            if (your && hv != null && clanOn()) {
                g.drawImage(hv, cx - 14, top, 10);
            }
            Image bg = rankOn() ? badge(p) : null;
            if (bg != null) {
                if (clanOn()) {
                    g.drawImage(bg, cx + 15, top, 6);
                } else {
                    g.drawImage(bg, cx - 14, top, 10);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static int nameOff(int type) {
        return -(barH(type) + 18);
    }

    /**
     * Ve vung anh nen; bo qua khi group == 3, slot2 == null va level >= 22.
     */
    public static void drawBase(Graphics g, Image sheet, int srcX, int srcY, int width,
            int height, int transform,
            int x, int y, int anchor, int group,
            Object slot2, int level) {
        if ((group == 3 && slot2 == null && level >= 22)) {
            return;
        }
        g.drawRegion(sheet, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Ve icon bang va huy hieu rank canh ten trong phong. tsx/tsy = vi tri
     * text.
     */
    public static void iconsRoom(Graphics g, int p, int tsx, int tsy,
            Image hv) {
        try {
            if (hv != null && clanOn()) {
                g.drawImage(hv, tsx - 5, tsy - 21, 10);
            }
            Image bg = rankOn() ? badge(p) : null;
            if (bg != null) {
                if (clanOn()) {
                    g.drawImage(bg, tsx + 5, tsy - 21, 6);
                } else {
                    g.drawImage(bg, tsx - 5, tsy - 21, 10);
                }
            }
        } catch (Throwable e) {
        }
    }
}
