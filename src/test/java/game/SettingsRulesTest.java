/*
 * Checks the settings screen's rules for stepping values with the keys: the ranges, floors and
 * caps of sound, angle speed and graphic level, and the inverted storage of flags. Each test
 * starts from a temporary settings file with sound 75 and drawRGB 1, and press() sets a key and
 * runs one update per press. The last test calls RankDraw.cfgNav directly for the extra rows 6 and
 * 7 and their saved flags.
 */
package game;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tuat.RankDraw;

public class SettingsRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SettingsScreen s;

    @Before
    public void open() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), "sound=75\ndrawRGB=1\n".getBytes());
        // Settings.load reads the file named by this property, so every test starts from the same
        // values.
        System.setProperty("army.settings", f.getPath());
        Settings.load();
        TerrainMidlet.AngleSpeed = 1;
        GameCanvas.onClick = false;
        s = new SettingsScreen();
        s.show();
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            GameCanvas.inputKey[key] = true;
            s.update();
        }
    }

    @Test
    public void soundIsTenTimesTheTicksAndValuesStayWithinTheirFloorsAndCaps() {
        press(6, 1); // the stored 75 shows as 7 ticks
        // One press on key 6 takes 7 ticks to 8, saved as 8 * 10 = 80.
        assertEquals(80, Settings.getInt("sound"));
        assertEquals(80, TerrainMidlet.volume);
        press(6, 3);
        // Three more presses would reach 110; the cap keeps 100.
        assertEquals(100, Settings.getInt("sound"));
        press(4, 11);
        // Eleven presses of key 4 from 10 ticks stop at the floor of 0.
        assertEquals(0, Settings.getInt("sound"));

        press(8, 3); // angle speed
        press(4, 1);
        // One left from 1 stays at the floor of 1, and twelve rights stop at the cap of 10.
        assertEquals(1, TerrainMidlet.AngleSpeed);
        press(6, 12);
        assertEquals(10, TerrainMidlet.AngleSpeed);
    }

    @Test
    public void graphicLevelStepsDownAndUpWithinItsLabels() {
        press(8, 4);
        // Three lefts stop at level 0; from 1, three rights stop at the top level 2.
        press(4, 3);
        assertEquals(0, GraphicConfig.graphicLevel);
        press(6, 1);
        assertEquals(1, Settings.getInt("graphic"));
        press(6, 3);
        assertEquals(2, GraphicConfig.graphicLevel);
    }

    @Test
    public void theEffectFlagIsStoredInvertedAsDrawRGB() {
        press(8, 5);
        press(6, 1); // stored drawRGB=1 showed the effects off
        assertTrue(SoundConfig.drawRgb);
        assertEquals(0, Settings.getInt("drawRGB"));
    }

    @Test
    public void cfgNavAddsRowsSixAndSevenAndTogglesTheirSavedFlags() {
        boolean[] k = new boolean[20];
        // Each move is {row, key, expected row}: key 8 goes down from 5 to 6 to 7 and wraps to 0,
        // key 2 goes up from 0 to 7 to 6 to 5, and row 3 is left unchanged.
        int[][] moves = {{5, 8, 6}, {6, 8, 7}, {7, 8, 0}, {0, 2, 7}, {7, 2, 6}, {6, 2, 5}, {3, 8, 3}};
        for (int[] m : moves) {
            k[m[1]] = true;
            assertEquals(m[2], RankDraw.cfgNav(m[0], k));
            assertEquals(m[2] == m[0], k[m[1]]); // left to the screen only when not taken
            k[m[1]] = false;
        }
        boolean clan = RankDraw.clanOn(), rank = RankDraw.rankOn();
        k[4] = true;
        // Key 4 on row 6 flips the clan flag, and the key is consumed.
        assertEquals(6, RankDraw.cfgNav(6, k));
        assertFalse(k[4]);
        k[6] = true;
        // Key 6 on row 7 flips the rank flag, and the key is consumed.
        assertEquals(7, RankDraw.cfgNav(7, k));
        assertFalse(k[6]);
        assertEquals(!clan, RankDraw.clanOn());
        assertEquals(!rank, RankDraw.rankOn());
        Settings.load();
        // After reloading, rkclan and rkrank hold the old on-states as 1 or 0, the opposite of the
        // flags now in use.
        assertEquals(clan ? 1 : 0, Settings.getInt("rkclan"));
        assertEquals(rank ? 1 : 0, Settings.getInt("rkrank"));
        k[6] = true;
        RankDraw.cfgNav(6, k);
        // A second flip on row 6 puts the clan flag back.
        assertEquals(clan, RankDraw.clanOn());
    }
}
