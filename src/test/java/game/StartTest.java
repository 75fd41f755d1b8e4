/*
 * Starts the whole program through DesktopLauncher on its own thread and drives it from the test
 * through the file harness: lines written to logs/cmd.txt become key presses, taps, screenshots
 * and dumps. frame() runs code on the render thread and waits for it, which keeps the test's reads
 * of static state in step with the game. The server address points at a socket that accepts
 * nothing, and the settings file is a temporary one, so the run stays local.
 */
package game;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vn.velleto.armytuat.DesktopLauncher;

/** The one GL test (needs a display, e.g. xvfb-run): the program started by its launcher, driven through the harness. */
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File logs;

    /** Runs r on the frame thread after a frame. */
    static void frame(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> { r.run(); done.countDown(); });
        // The latch times out after 20 seconds, so a stalled render loop fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Hands the harness its lines in logs/cmd.txt, then waits until they ran and the next frame was drawn. */
    void harness(String... lines) throws Exception {
        File t = new File(logs, "cmd.tmp"), cmd = new File(logs, "cmd.txt");
        Files.write(t.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        // The file is written under another name and moved atomically, so the harness never reads
        // half a command.
        Files.move(t.toPath(), cmd.toPath(), StandardCopyOption.ATOMIC_MOVE);
        while (cmd.exists()) Thread.sleep(10);
        // Two frames pass so the commands have run and the frame after them is drawn.
        frame(() -> { });
        frame(() -> { });
    }

    @Test(timeout = 120000)
    public void startOpensMainMenuWithKeypadAndTheHarnessDrivesIt() throws Exception {
        // The login goes to a socket that never answers, so no error dialog covers the menu.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        logs = tmp.newFolder();
        System.setProperty("army.server", "127.0.0.1:" + server.getLocalPort());
        // These properties are set before the launcher starts.
        System.setProperty("army.w", "432");
        System.setProperty("army.harness", "true");
        System.setProperty("army.logs", logs.getPath());
        System.setProperty("army.settings", new File(tmp.getRoot(), "caidat.txt").getPath());
        // main blocks in the render loop, so the launcher runs on its own thread.
        Thread gl = new Thread(() -> { try { DesktopLauncher.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
        gl.start();
        try {
            while (Game.mainMenu == null || Gdx.app == null) Thread.sleep(50);
            frame(() -> { });
            MainMenu m = (MainMenu) Game.mainMenu;
            assertSame(m, GameCanvas.cScreen);
            int settings = Arrays.asList(m.entries).indexOf("Cài đặt"), n = m.entries.length, at = m.index;
            assertTrue(settings >= 0 && n > 1);

            // KeypadSkin made the 8 keys a 4x2 grid at the bottom.
            List keys = GameCanvas.keypad.keys();
            Keypad.Key up = null, low = (Keypad.Key) keys.get(4);
            for (int i = 0; i < 8; i++) {
                Keypad.Key k = (Keypad.Key) keys.get(i);
                // Keys 0 to 3 sit at y = height and keys 4 to 7 share key 4's y; each key's x
                // matches the key i % 4 above it.
                assertEquals(i < 4 ? GameCanvas.height : low.y, k.y, 0);
                assertEquals(((Keypad.Key) keys.get(i % 4)).x, k.x, 0);
                if (k.code == 2) up = k;
            }

            harness("key " + Keys.DOWN);
            // DOWN moves the selection by one, wrapping at n.
            assertEquals((at + 1) % n, m.index);
            harness("tap " + Math.round(up.x + up.width / 2) + " " + Math.round(up.y + up.height / 2));
            // Tapping the centre of the key with code 2 moves the selection back up.
            assertEquals(at, m.index);

            // A tap on "Cài đặt" opens the settings; key 6 raises the sound, kept in the file.
            harness("tap 100 " + (MainMenu.TOP + settings * MainMenu.ROW + 5));
            assertSame(SettingsScreen.instance, GameCanvas.cScreen);
            harness("key " + Keys.RIGHT);
            // The file is reloaded on the render thread to read what the screen saved.
            frame(Settings::load);
            assertEquals(60, Settings.getInt("sound"));
            harness("key " + Keys.F2, "shot menu");
            assertSame(m, GameCanvas.cScreen);
            BufferedImage shot = ImageIO.read(new File(logs, "menu.png"));
            // The screenshot is 432 by 960, the logical size.
            assertEquals(432 + "x" + 960, shot.getWidth() + "x" + shot.getHeight());
            assertNotEquals(0, shot.getRGB(5, 5) & 0xFFFFFF); // the sky, not an empty frame

            ImageBank p = new ImageBank();
            p.userId = 7;
            p.name = "Na";
            p.x = 10;
            p.y = 20;
            // Players are set on the render thread so the dump sees them.
            frame(() -> Match.players = new ImageBank[]{p, null});
            harness("dump players");
            // The dump writes one "id name x y" line per player; the null place writes nothing.
            assertEquals("7 Na 10 20\n", new String(Files.readAllBytes(new File(logs, "players.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            // Static state and the app are reset even when a check fails, so the launcher thread
            // ends and the socket is freed.
            Match.players = null;
            Gdx.app.exit();
            gl.join(20000);
            server.close();
        }
    }
}
