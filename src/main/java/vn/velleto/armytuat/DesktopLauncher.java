/*
 * Starts the desktop game: takes a window size from system properties or from a Swing menu that
 * remembers the choice, creates game.Game by reflection and runs it inside a wrapper listener on
 * an LWJGL3 window. The wrapper sets GameCanvas.scale in create(). After each game frame it ends
 * any open sprite batch and lets KeypadSkin adjust the keypad. In harness mode it then runs
 * scripted commands read from the logs directory.
 */
package vn.velleto.armytuat;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tuat.GdxBatch;

public class DesktopLauncher {
    static File logs;
    /**
     * True when army.harness is "true" (any case) or "1"; only then does render() poll for command
     * files.
     */
    static final boolean HARNESS = Boolean.getBoolean("army.harness") || "1".equals(System.getProperty("army.harness"));

    public static void main(String[] args) throws Exception {
        logs = new File(System.getProperty("army.logs", "logs"));
        logs.mkdirs();

        // army.w (va army.h, mac dinh 20:9) bo qua menu chon kich thuoc
        String forced = System.getProperty("army.w");
        // Example: army.w=432 with no army.h gives round(432*20/9)=960; army.w=400 gives
        // round(888.9)=889. A non-numeric value throws and aborts startup.
        int[] s = forced != null
                ? new int[]{Integer.parseInt(forced), Integer.getInteger("army.h", Math.round(Integer.parseInt(forced) * 20f / 9))}
                : chooseSize();
        if (s == null) return; // nguoi dung thoat menu
        // The game class needs a no-argument constructor; it is created before the window exists
        // and gets lifecycle calls only through the wrapper below.
        java.lang.reflect.Constructor<?> ctor = Class.forName("game.Game").getDeclaredConstructor();
        ApplicationListener game = (ApplicationListener) ctor.newInstance();

        Lwjgl3ApplicationConfiguration c = new Lwjgl3ApplicationConfiguration();
        c.setTitle("Army Tuat");
        // army.zoom: phong to cua so theo he so nguyen
        int zoom = Integer.getInteger("army.zoom", 1);
        // Zoom enlarges only the window, not the logical width: zoom 2 on 432x960 opens 864x1920.
        c.setWindowedMode(s[0] * zoom, s[1] * zoom);
        // Fixed size because the scale below is computed only once, in create().
        c.setResizable(false);
        c.setForegroundFPS(60);

        // GameCanvas.scale = ti le do rong logic / do rong cua so, dat trong create() khi da co Gdx.graphics
        float lw = s[0];
        new Lwjgl3Application(new ApplicationListener() {
            @Override public void create() {
                // Example: logical width 432 in a window reported 864 wide gives scale 0.5.
                float scale = lw / Gdx.graphics.getWidth();
                try {
                    // Static float field set with a null receiver; any failure aborts startup as a
                    // RuntimeException.
                    Class.forName("game.GameCanvas").getField("scale").setFloat(null, scale);
                } catch (Exception x) { throw new RuntimeException(x); }
                System.out.println("[scale] man " + Gdx.graphics.getBackBufferWidth() + "x"
                        + Gdx.graphics.getBackBufferHeight() + " -> GameCanvas.scale=" + scale);
                game.create();
            }
            @Override public void resize(int w, int h) { game.resize(w, h); }
            @Override public void render() {
                game.render();
                // After game.render(), any SpriteBatch still drawing is ended, and the commands
                // below see the finished frame, so shot captures it.
                GdxBatch.endFrame();
                KeypadSkin.apply();
                if (HARNESS) commands();
            }
            @Override public void pause() { game.pause(); }
            @Override public void resume() { game.resume(); }
            @Override public void dispose() { game.dispose(); }
        }, c);
    }

    static final File PREFS = new File("cauhinh_pc.txt");
    static final int[] WIDTHS = {360, 432, 480, 540, 600, 660, 720};

    /** Menu chon kich thuoc cua so game truoc khi mo. Nho lua chon vao cauhinh_pc.txt. */
    static int[] chooseSize() {
        // Used when the file is missing, unreadable or has no size key; trimming lets a value with
        // trailing spaces still match.
        String saved = "432x960";
        Properties pr = new Properties();
        try (java.io.FileInputStream fis = new java.io.FileInputStream(PREFS)) {
            pr.load(fis);
            saved = pr.getProperty("size", saved).trim();
        } catch (Exception ignored) {}

        try { javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName()); }
        catch (Exception ignored) {}

        // Chieu cao dung duoc: vung cua so toi da tru 40
        int usable;
        // Height comes from the largest window bounds the desktop allows, minus 40; if that
        // throws, 1000 is assumed.
        try {
            java.awt.Rectangle r = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            usable = r.height - 40;
        } catch (Throwable t) { usable = 1000; }

        List<String> labels = new ArrayList<>();
        List<int[]> sizes = new ArrayList<>();
        // Example: usable 1040 lists only the 960 row; usable 900 lists 324x720 and 405x720 plus
        // the 960 row. 960 is always offered, so 432x960 is always present and sel never stays -1.
        for (int h : new int[]{720, 960, 1200, 1440}) {
            if (h == 720 && usable >= 960) continue;   // man du cao -> bo 720
            if (h > usable && h != 960) continue;      // khong to hon man hinh (tru 960)
            // 960: cac do rong trong WIDTHS (tru 360). Cac h khac: 20:9 va 16:9.
            for (int w : h == 960 ? WIDTHS :
                    new int[]{Math.round(h * 9f / 20f), Math.round(h * 9f / 16f)}) {
                if (h == 960 && w == 360) continue;
                sizes.add(new int[]{w, h});
                // Example: 324x720 gives 6480 <= 6489, the phone label; 480x960 gives 9600 > 8649,
                // the wider label.
                labels.add(w + " x " + h
                        + (w == 432 && h == 960 ? "  (mặc định)"
                        : w * 20 <= h * 9 + 9 ? "  (dọc như điện thoại)" : "  (rộng hơn)"));
            }
        }
        int sel = -1;
        for (int i = 0; i < sizes.size(); i++)
            if ((sizes.get(i)[0] + "x" + sizes.get(i)[1]).equals(saved)) sel = i;
        // When the saved size is not listed, the 432x960 entry is selected instead.
        if (sel < 0)
            for (int i = 0; i < sizes.size(); i++)
                if (sizes.get(i)[0] == 432 && sizes.get(i)[1] == 960) sel = i;

        javax.swing.JComboBox<String> box = new javax.swing.JComboBox<>(labels.toArray(new String[0]));
        box.setSelectedIndex(sel);
        javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.BorderLayout(0, 8));
        p.add(new javax.swing.JLabel("Chọn kích thước màn hình game:"), java.awt.BorderLayout.NORTH);
        p.add(box, java.awt.BorderLayout.CENTER);
        p.add(new javax.swing.JLabel("<html><small>Màn càng lớn càng thấy rộng. Muốn đổi: tắt game,"
                + " mở lại và chọn.</small></html>"), java.awt.BorderLayout.SOUTH);

        // With custom buttons the dialog returns the button index: the first button yields 0,
        // equal to OK_OPTION, while the second button or closing the dialog returns null below.
        int r = javax.swing.JOptionPane.showOptionDialog(null, p, "Army Tuất",
                javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE,
                null, new Object[]{"Vào game", "Thoát"}, "Vào game");
        if (r != javax.swing.JOptionPane.OK_OPTION) return null;

        int[] s = sizes.get(box.getSelectedIndex());
        // Only the size key changes; other keys loaded from the file are written back, and a
        // failed write is ignored so the game still starts.
        pr.setProperty("size", s[0] + "x" + s[1]);
        try (java.io.FileOutputStream fos = new java.io.FileOutputStream(PREFS)) {
            pr.store(fos, "Army Tuat PC - kich thuoc cua so");
        } catch (Exception ignored) {}
        return s;
    }

    /** Doc lenh tu logs/cmd.txt: shot, tap, key, dump, kdown, kup, down, up, move, type. */
    static void commands() {
        File f = new File(logs, "cmd.txt");
        if (!f.exists()) return;
        try {
            String all = new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // Deleted right after reading, so each batch runs once; a later cmd.txt starts a new
            // batch.
            f.delete();
            // Input commands need an input processor and are skipped without one; shot and dump
            // still run.
            com.badlogic.gdx.InputProcessor out = Gdx.input.getInputProcessor();
            for (String line : all.split("\n")) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // At most three whitespace-separated tokens. A missing or non-numeric argument
                // throws, and the outer catch drops the rest of the batch.
                String[] p = line.split("\\s+", 3);
                System.out.println("[CMD] " + line);
                if (p[0].equals("shot")) {
                    // chup framebuffer, lat doc roi ghi PNG
                    Pixmap pm = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
                    // Each row y is copied into row height-1-y, flipping the image vertically;
                    // with height 960, row 0 goes to row 959.
                    Pixmap lat = new Pixmap(pm.getWidth(), pm.getHeight(), pm.getFormat());
                    for (int y = 0; y < pm.getHeight(); y++)
                        lat.drawPixmap(pm, 0, y, 0, pm.getHeight() - 1 - y, pm.getWidth(), 1);
                    String png = new File(logs, p[1] + ".png").getAbsolutePath();
                    PixmapIO.writePNG(Gdx.files.absolute(png), lat);
                    pm.dispose(); lat.dispose();
                } else if (p[0].equals("tap") && out != null) {
                    // A tap is down then up at the same point, pointer 0 and button 0, within one
                    // call.
                    int x = Integer.parseInt(p[1]), y = Integer.parseInt(p[2]);
                    out.touchDown(x, y, 0, 0);
                    out.touchUp(x, y, 0, 0);
                } else if (p[0].equals("key") && out != null) {
                    int k = Integer.parseInt(p[1]);
                    out.keyDown(k);
                    out.keyUp(k);
                } else if (p[0].equals("dump")) {
                    StringBuilder sb = new StringBuilder();
                    // ghi cac truong userId, name, x, y cua tung phan tu trong game.Match.players
                    Object[] mon = (Object[]) Class.forName("game.Match").getField("players").get(null);
                    // Each non-null player adds one line: userId, name, x, y separated by spaces,
                    // read as public fields by name.
                    if (mon != null) for (Object m : mon) if (m != null) {
                        Class<?> mc = m.getClass();
                        sb.append(mc.getField("userId").get(m)).append(' ').append(mc.getField("name").get(m))
                          .append(' ').append(mc.getField("x").get(m)).append(' ')
                          .append(mc.getField("y").get(m)).append('\n');
                    }
                    File o = new File(logs, p[1] + ".txt");
                    File t = new File(logs, p[1] + ".tmp");
                    // Written to a .tmp file and then moved over the .txt, so the .txt is never
                    // the target of a partial write.
                    java.nio.file.Files.write(t.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
                    java.nio.file.Files.move(t.toPath(), o.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } else if (p[0].equals("kdown") && out != null) {
                    out.keyDown(Integer.parseInt(p[1]));
                } else if (p[0].equals("kup") && out != null) {
                    out.keyUp(Integer.parseInt(p[1]));
                } else if (p[0].equals("down") && out != null) {
                    out.touchDown(Integer.parseInt(p[1]), Integer.parseInt(p[2]), 0, 0);
                } else if (p[0].equals("up") && out != null) {
                    out.touchUp(Integer.parseInt(p[1]), Integer.parseInt(p[2]), 0, 0);
                } else if (p[0].equals("move") && out != null) {
                    out.touchDragged(Integer.parseInt(p[1]), Integer.parseInt(p[2]), 0);
                } else if (p[0].equals("type") && out != null) {
                    // Everything after the first five characters (type plus one separator) is sent
                    // via keyTyped, so spaces inside the text are kept, unlike the three-token
                    // split.
                    for (char ch : line.substring(5).toCharArray()) out.keyTyped(ch);
                }
            }
        } catch (Throwable t) { t.printStackTrace(); }
    }
}
