/*
 * Feeds hand-built -45 payloads to DauGiaiUI.handle and checks the fields each command sets. It
 * also checks that tournament mode stays active only for the room object that was current when
 * command 0 switched it on, and that roomTick strips the ready and start commands from unseated
 * players. setUp empties ServerState.dgQ and installs a fresh TerrainMidlet.myInfo and
 * PlayerState.current before each test, since all of these are static.
 */
package tuat;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import game.PlayerState;
import game.TerrainMidlet;

import org.junit.Before;
import org.junit.Test;

public class DauGiaiUITest {
    PlayerState room;

    @Before
    public void setUp() {
        ServerState.dgQ.removeAllElements();
        TerrainMidlet.myInfo = new TerrainMidlet.Info();
        PlayerState.current = room = new PlayerState();
    }

    /** Integers go as bytes, strings as UTF. */
    static void handle(Object... v) throws Exception {
        // Each Integer is written as a single byte, so a multi-byte field must be spelled out byte
        // by byte, as command 1's total 0,0,0,7 is.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object o : v) {
            if (o instanceof String) d.writeUTF((String) o);
            else d.writeByte((Integer) o);
        }
        DauGiaiUI.handle(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    }

    @Test
    public void handleReadsEachCommandWithItsOptionalFields() throws Exception {
        // Command 0 carries on, team and spectator, then optional flags and title; with only the
        // first three, flags stay 0 and the title stays null.
        handle(0, 1, 2, 1);
        assertTrue(DauGiaiUI.on && DauGiaiUI.spec);
        assertEquals(2, DauGiaiUI.team);
        assertEquals(0, DauGiaiUI.flags);
        assertNull(DauGiaiUI.title);
        handle(0, 1, 1, 0, 3, "Giải");
        assertFalse(DauGiaiUI.spec);
        assertEquals(3, DauGiaiUI.flags);
        assertEquals("Giải", DauGiaiUI.title);
        // Command 1 carries a big-endian int total (bytes 0,0,0,7 give 7), a name count and the
        // spectators' names.
        handle(1, 0, 0, 0, 7, 1, "Na");
        assertEquals(7, DauGiaiUI.total);
        assertArrayEquals(new String[]{"Na"}, DauGiaiUI.names);
        handle(3, "Tin");
        assertEquals("Tin", DauGiaiUI.announce);
        // Command 4 carries round, red, blue and need; the score banner is on only while need is
        // above 0.
        handle(4, 2, 1, 0, 0);
        assertFalse(DauGiaiUI.score);
        handle(4, 2, 1, 0, 3);
        assertTrue(DauGiaiUI.score);
        assertEquals(2, DauGiaiUI.round);
        // Command 6 carries edit, no items, no aim and balance, and the options keep a reference
        // to the room that was current when they arrived.
        handle(6, 1, 0, 1, 0);
        assertTrue(DauGiaiUI.optEdit && DauGiaiUI.optNoAim && !DauGiaiUI.optNoItem && !DauGiaiUI.optBal);
        assertSame(room, DauGiaiUI.optRef);
        assertTrue(DauGiaiUI.noAim());
    }

    @Test
    public void activeHoldsOnlyForTheRoomCurrentWhenCommand0Came() throws Exception {
        handle(0, 1, 1, 0);
        assertTrue(DauGiaiUI.active());
        PlayerState.current = new PlayerState();
        assertFalse(DauGiaiUI.active());
        PlayerState.current = null;
        assertFalse(DauGiaiUI.active());
        PlayerState.current = room;
        assertTrue(DauGiaiUI.active());
        handle(0, 0, 1, 0);
        assertFalse(DauGiaiUI.active());
    }

    @Test
    public void roomTickTakesReadyStartAndSeatOnlyFromUnseatedPlayers() {
        // A seated player keeps start as both commands. Once unseated, the main command falls back
        // to the default and a center command of start is removed, while a default center command
        // stays.
        room.seat = 0;
        room.mainCmd = room.centerCmd = room.startCmd;
        DauGiaiUI.roomTick(room);
        assertSame(room.startCmd, room.mainCmd);
        assertSame(room.startCmd, room.centerCmd);
        room.seat = -1;
        DauGiaiUI.roomTick(room);
        assertSame(room.defaultCmd, room.mainCmd);
        assertNull(room.centerCmd);
        room.centerCmd = room.defaultCmd;
        DauGiaiUI.roomTick(room);
        assertSame(room.defaultCmd, room.centerCmd);
    }
}
