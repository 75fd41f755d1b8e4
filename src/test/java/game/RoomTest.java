/*
 * Drives the room screen through its static state: spectator messages put on ServerState.dgQ and
 * shown when the eye spot is tapped, the owner's menu, and the start, OK and room-list actions.
 * Each action that talks to the server is checked by accepting its request on a local socket; the
 * @Before resets the canvas, the queue and myInfo, so each test starts inside a freshly shown room
 * as user 5.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import tuat.ServerState;

public class RoomTest {
    PlayerState room;

    @Before
    public void enterRoom() {
        GameCanvas.width = 432;
        GameCanvas.height = 844;
        Arrays.fill(GameCanvas.inputKey, false);
        GameCanvas.onClick = false;
        GameCanvas.clean();
        // Messages left in the queue by other tests would otherwise reach this room.
        ServerState.dgQ.removeAllElements();
        TerrainMidlet.myInfo = new TerrainMidlet.Info();
        TerrainMidlet.myInfo.userId = 5;
        Lobby.roomScreen = room = new PlayerState();
        room.show();
    }

    static ItemSlot slot(boolean registered, int ownerId) {
        ItemSlot s = new ItemSlot();
        s.registered = registered;
        s.ownerId = ownerId;
        return s;
    }

    /**
     * Setting army.server and closing the sender makes the next request connect to this socket.
     */
    static ServerSocket server() throws Exception {
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
        NetSender.getInstance().close();
        return ss;
    }

    /**
     * Simulates one click at (400, 60) and returns the dialog's text, or null when no dialog
     * opened.
     */
    String tapEye() {
        GameCanvas.clean();
        GameCanvas.onClick = true;
        GameCanvas.xTouch = 400;
        GameCanvas.yTouch = 60;
        room.update();
        return GameCanvas.dialog.visible ? GameCanvas.dialog.text : null;
    }

    @Test
    public void cupStateOfTheCurrentRoomOpensTheEyeAndGivesTheOwnerRoomSettings() {
        assertNull(tapEye());
        ServerState.dgQ.addElement(new byte[]{0, 1, 1, 0});
        ServerState.dgQ.addElement(new byte[]{1, 0, 0, 0, 5, 2, 0, 1, 'a', 0, 1, 'b'});
        ServerState.dgQ.addElement(new byte[]{6, 1, 0, 0, 0});
        room.ownerId = 5;
        // Five spectators with two names given leave 5 - 2 = 3 counted as others.
        assertEquals("Đang xem: 5 người - a, b ... và 3 người khác", tapEye());
        GameCanvas.clean();
        // The left soft key opens the menu; the room-settings entry comes first only while ownerId
        // matches the user id 5.
        GameCanvas.inputKey[GameCanvas.KEY_LEFT_SOFT] = true;
        room.update();
        assertEquals("Cài đặt phòng", ((MenuItem) GameCanvas.menu.items.elementAt(0)).label);
        room.ownerId = 6;
        room.menu();
        assertNotEquals("Cài đặt phòng", ((MenuItem) GameCanvas.menu.items.elementAt(0)).label);
        ServerState.dgQ.addElement(new byte[]{1, 0, 0, 0, 0, 0});
        // A later message with no spectators replaces the earlier list.
        assertTrue(tapEye().startsWith("Đang xem: 0 người. Chưa có khán giả nào."));
    }

    @Test(timeout = 20000)
    public void startActionChecksMoneyThenRegistersAndWaitsOutTheCooldown() throws Exception {
        room.fee = 5000;
        room.tournamentId = 77;
        room.selected = 1;
        room.entries.addElement(slot(false, 0));
        room.entries.addElement(slot(false, 0));
        TerrainMidlet.myInfo.money = 4999;
        // 4999 is one short of the 5000 fee, so only the warning shows and no cooldown starts.
        new StartAction(room).execute();
        assertEquals(TextData.notEnoughMoneyText(), GameCanvas.dialog.text);
        assertEquals(0, room.cooldown);
        TerrainMidlet.myInfo.money = 5000;
        try (ServerSocket ss = server()) {
            // Money equal to the fee is enough.
            new StartAction(room).execute();
            assertEquals(30, room.cooldown);
            assertEquals(TextData.waitingText(), GameCanvas.dialog.text);
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                assertEquals(GameManager.REGISTER, in.readByte());
                // The length 6 is the int 77, the boolean and the byte of the selected slot 1: 4 +
                // 1 + 1.
                assertEquals(6, in.readInt());
                assertEquals(77, in.readInt());
                assertTrue(in.readBoolean());
                assertEquals(1, in.readByte());
            }
        }
        ((ItemSlot) room.entries.elementAt(1)).registered = true;
        GameCanvas.clean();
        new StartAction(room).execute();
        // With the cooldown still at 30 and slot 1 registered, a further start opens no dialog.
        assertFalse(GameCanvas.dialog.visible);
        room.update();
        // Each update takes one off the cooldown.
        assertEquals(29, room.cooldown);
        NetSender.getInstance().close();
    }

    @Test(timeout = 20000)
    public void okIsBlockedOnAnotherPlayersSlotAndOtherwiseLeavesWhereTheRoomSays() throws Exception {
        room.entries.addElement(slot(true, 9));
        // The slot is registered by user 9, not this player, so the room is kept.
        new OkAction(room).execute();
        assertEquals(TextData.registeredByOtherText(), GameCanvas.dialog.text);
        assertSame(room, PlayerState.current);
        ((ItemSlot) room.entries.elementAt(0)).ownerId = 5;
        Game.mainMenu = new Screen();
        try (ServerSocket ss = server()) {
            // With the slot owned by user 5, OK sends the leave and goes back to the main menu.
            new OkAction(room).execute();
            try (Socket s = ss.accept()) {
                assertEquals(GameManager.LEAVE, new DataInputStream(s.getInputStream()).readByte());
            }
        }
        assertNull(PlayerState.current);
        assertSame(Game.mainMenu, GameCanvas.cScreen);
        // A leave that cannot be sent keeps the player in the room.
        room.show();
        NetSender.getInstance().close();
        // The server socket is closed by now, so the new connection fails.
        new OkAction(room).execute();
        assertSame(room, PlayerState.current);
        assertSame(room, GameCanvas.cScreen);
    }

    @Test(timeout = 20000)
    public void aRoomWithNobodyShowsItsDialogAndOneWithPlayersOpensAndIsJoined() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        for (int i = 0; i < 2; i++) {
            d.writeInt(3 + i);
            d.writeUTF("R");
            // The rooms differ only in their last byte, 0 for room 3 and 2 for room 4.
            d.write(new byte[]{0, 4, 0, 0, 0, 0, 0, (byte) (2 * i)});
        }
        GameManager.handle(GameManager.ROOMS, new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        // Room 3 shows the no-players dialog and the screen stays on the room.
        RoomList.instance.select(0);
        assertEquals(TextData.noPlayers(), GameCanvas.dialog.text);
        assertSame(room, GameCanvas.cScreen);
        try (ServerSocket ss = server()) {
            RoomList.instance.select(1);
            assertSame(Lobby.roomScreen, GameCanvas.cScreen);
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                assertEquals(GameManager.JOIN, in.readByte());
                // The length 4 is the single int, the room id 4.
                assertEquals(4, in.readInt());
                assertEquals(4, in.readInt());
            }
        }
        NetSender.getInstance().close();
    }
}
