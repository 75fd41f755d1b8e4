package game;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.velleto.armytuat.DesktopLauncher;

/** The one GL test (needs a display, e.g. xvfb-run): the program started by its launcher. */
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs r on the frame thread after a frame. */
    static void frame(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> { r.run(); done.countDown(); });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test(timeout = 120000)
    public void startOpensMainMenuWithKeypadKeysTapsAndSettings() throws Exception {
        // The login goes to a socket that never answers, so no error dialog covers the menu.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("army.server", "127.0.0.1:" + server.getLocalPort());
        System.setProperty("army.w", "432");
        System.setProperty("army.logs", tmp.newFolder().getPath());
        System.setProperty("army.settings", new File(tmp.getRoot(), "caidat.txt").getPath());
        Thread gl = new Thread(() -> { try { DesktopLauncher.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
        gl.start();
        Runnable none = () -> { };
        try {
            while (Game.mainMenu == null || Gdx.app == null) Thread.sleep(50);
            frame(none);
            frame(none);
            MainMenu m = (MainMenu) Game.mainMenu;
            assertSame(m, GameCanvas.cScreen);
            int settings = Arrays.asList(m.entries).indexOf("Cài đặt"), n = m.entries.length, at = m.index;
            assertTrue(settings >= 0 && n > 1);

            // KeypadSkin made the 8 keys a 4x2 grid at the bottom.
            List keys = GameCanvas.keypad.keys();
            Keypad.Key up = null, low = (Keypad.Key) keys.get(4);
            for (int i = 0; i < 8; i++) {
                Keypad.Key k = (Keypad.Key) keys.get(i);
                assertEquals(i < 4 ? GameCanvas.hieght : low.y, k.y, 0);
                assertEquals(((Keypad.Key) keys.get(i % 4)).x, k.x, 0);
                if (k.code == 2) up = k;
            }

            GameCanvas c = GameCanvas.getInstance();
            frame(() -> c.keyDown(Keys.DOWN));
            frame(none);
            assertEquals((at + 1) % n, m.index);
            int x = Math.round(up.x + up.width / 2), y = Math.round(up.y + up.height / 2);
            frame(() -> { c.touchDown(x, y, 0, 0); c.touchUp(x, y, 0, 0); });
            frame(none);
            assertEquals(at, m.index);

            // A tap on "Cài đặt" opens the settings; key 6 raises the sound, kept in the file.
            frame(() -> c.touchDown(100, MainMenu.TOP + settings * MainMenu.ROW + 5, 0, 0));
            frame(none);
            assertSame(SettingsScreen.instance, GameCanvas.cScreen);
            frame(() -> c.keyDown(Keys.RIGHT));
            frame(Settings::load);
            assertEquals(60, Settings.getInt("sound"));
            frame(() -> c.keyDown(Keys.F2));
            frame(none);
            assertSame(m, GameCanvas.cScreen);
        } finally {
            Gdx.app.exit();
            gl.join(20000);
            server.close();
        }
    }
}
