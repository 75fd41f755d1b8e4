/*
 * Feeds encoded server messages to GameManager.handle and checks the match state they build:
 * players and their equipment copied out of the catalog, moves, and leaving. It also checks the
 * item lookup on its own and the force prompts of SetupRoundAction and SpinAction. Match,
 * GraphicConfig and the screens are static, so each test sets what it reads, and the leave test
 * points the sender at a local socket to see the request go out.
 */
package game;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {
    @BeforeClass
    public static void natives() {
        // libGDX native libraries must be loaded before its objects, such as the font used below,
        // can be built without a running application.
        GdxNativesLoader.load();
    }

    static DataInputStream in(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    @Test
    public void matchStartBuildsPlayersWearingCatalogItems() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        for (int g = 0; g < 2; g++) {
            d.write(new byte[]{(byte) g, 1, 0, 0, 1, 0, 5, (byte) (3 + g), 0, 0, 10});
        }
        // Command 20 fills the catalog that the match start below copies equipped items from.
        GameManager.handle((byte) 20, in(b));
        b.reset();
        d.write(new byte[]{1, 0, 1});
        for (int v : new int[]{300, 200}) d.writeShort(v);
        d.write(new byte[]{2, 0, 1});
        for (int v : new int[]{0, 100, 300, 100}) d.writeShort(v);
        d.writeInt(0x808080);
        d.writeByte(2);
        for (int i = 0; i < 2; i++) {
            d.writeInt(7 + i);
            d.writeUTF("P" + i);
            d.writeShort(50 + 100 * i);
            d.writeByte(6);
            d.writeShort(1500);
            d.writeBoolean(i == 0);
            d.writeInt(i);
            for (int r = 0; r < 5; r++) {
                // Each equipment row is group, subgroup and item id, as the lookup of (1, 0, 5)
                // against slot 1 shows; rows 2 to 4 carry id 0 and stay empty.
                for (int v : new int[]{r, 0, r < 2 ? 5 : 0}) d.writeShort(v);
            }
        }
        GameManager.handle((byte) 6, in(b));
        assertSame(GraphicConfig.instance, GameCanvas.cScreen);
        assertTrue(GraphicConfig.blindMode);
        ImageBank p = Match.players[1];
        assertSame(p, Match.me());
        assertEquals("P1 150 100", p.name + " " + p.x + " " + p.y);
        assertTrue(Match.players[0].left && !p.left && p.clan == 1);
        assertEquals(4, p.look.slots[1].typeId);
        // The slot holds a copy, not the catalog's object, so changing a worn item leaves the
        // catalog alone.
        assertNotSame(ItemSlots.findItem((byte) 1, (byte) 0, 5), p.look.slots[1]);
        assertNull(p.look.slots[2]);
        // another's move brings his facing; the own player is moved only here
        b.reset();
        for (int id : new int[]{7, 8}) {
            d.writeInt(id);
            d.writeShort(90);
            d.writeShort(100);
            d.writeBoolean(id == 8);
            GameManager.handle((byte) 9, in(b));
            // Each move is handled from its own buffer, so the stream holds exactly one message.
            b.reset();
        }
        assertEquals("90 false 150 false", Match.players[0].x + " " + Match.players[0].left + " " + p.x + " " + p.left);
    }

    @Test(timeout = 20000)
    public void leavingSendsItsRequestAndTheAnswerEndsTheMatchOrEmptiesAPlace() throws Exception {
        ImageBank me = new ImageBank(), other = new ImageBank();
        me.userId = 5;
        other.userId = 6;
        Match.players = new ImageBank[]{me, other};
        Match.spec = false;
        GraphicConfig.myIndex = 0;
        TerrainMidlet.myInfo = new TerrainMidlet.Info();
        TerrainMidlet.myInfo.userId = 5;
        Lobby.roomScreen = new PlayerState();
        // Port 0 lets the system pick a free port on the loopback address for the game to connect
        // to.
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
            // Closing the sender makes the next request open a new connection to the address just
            // set.
            NetSender.getInstance().close();
            GraphicConfig.instance.menu();
            ((MenuItem) GameCanvas.menu.items.lastElement()).action.execute();
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                assertEquals(Match.LEAVE, in.readByte());
                // The 0 is the frame length: the leave request carries no payload.
                assertEquals(0, in.readInt());
            }
        }
        NetSender.getInstance().close();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeInt(6);
        // User 6 is the other player, so only his place becomes null and the match goes on.
        GameManager.handle(Match.LEAVE, in(b));
        assertArrayEquals(new ImageBank[]{me, null}, Match.players);
        b.reset();
        new DataOutputStream(b).writeInt(5);
        // User 5 is this player's own id, so the match ends and the room screen comes back.
        GameManager.handle(Match.LEAVE, in(b));
        assertNull(Match.players);
        assertSame(Lobby.roomScreen, GameCanvas.cScreen);
    }

    @Test
    public void itemLookupSearchesEveryMatchingSubGroupAndCopies() {
        ItemGroup g = new ItemGroup();
        g.id = 3;
        ItemSubGroup a = new ItemSubGroup(), b = new ItemSubGroup();
        // Both subgroups share id 1 and only the second holds the item, so the lookup must go on
        // past the first match.
        a.id = b.id = 1;
        Item it = new Item();
        it.id = 9;
        it.name = "x";
        it.attack = 4;
        b.items.addElement(it);
        g.subGroups.addElement(a);
        g.subGroups.addElement(b);
        Vector list = new Vector();
        // The null at index 0 must be passed over; the group is found by its id 3, not by
        // position.
        list.addElement(null);
        list.addElement(g);
        ItemSlots.setGlassList(list);
        Item c = ItemSlots.copyItem((byte) 3, (byte) 1, 9);
        assertNotSame(it, c);
        // Both the copy and the catalog item end with groupId 3.
        assertEquals("x 4 3 3", c.name + " " + c.attack + " " + c.groupId + " " + it.groupId);
        // A subgroup or group that does not match gives null.
        assertNull(ItemSlots.copyItem((byte) 3, (byte) 2, 9));
        assertNull(ItemSlots.copyItem((byte) 4, (byte) 1, 9));
    }

    @Test
    public void forcePresetAsksASecondForceOnlyForTypes6And8() throws Exception {
        BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData();
        data.imagePaths = new String[0];
        // Fonts' constructor is not public, so it is reached through reflection.
        java.lang.reflect.Constructor<Fonts> c = Fonts.class.getDeclaredConstructor(BitmapFont.class);
        c.setAccessible(true);
        Fonts.normal = c.newInstance(new BitmapFont(data, Array.with(new TextureRegion()), true));
        GameCanvas.fromInput = new MessageScreen();
        TouchBar in = GameCanvas.fromInput.board;
        // Without a match the action only shows a dialog, and force1 keeps its 30 although 40 was
        // typed.
        Match.players = null;
        ImageBank.force1 = 30;
        in.setText("40");
        new SetupRoundAction().execute();
        assertEquals(30, ImageBank.force1);
        assertTrue(GameCanvas.dialog.text.startsWith("Hãy vào phòng thi đấu"));
        ImageBank p = new ImageBank();
        Match.players = new ImageBank[]{p};
        GraphicConfig.myIndex = 0;
        GameCanvas.inputSystem = GameCanvas.fromInput;
        SetupRoundAction.applied = 0;
        // With a player and the prompt active, the typed 40 is applied, the prompt closes and the
        // applied count rises to 1.
        new SetupRoundAction().execute();
        assertEquals(40, ImageBank.force1);
        assertNull(GameCanvas.inputSystem);
        assertEquals(1, SetupRoundAction.applied);
        p.type = 8;
        ImageBank.force2 = 5;
        in.setText("x");
        // For type 8 the unparsable "x" leaves force1 at 30, and the prompt stays open filled with
        // force2's 5 for the second force.
        new SetupRoundAction().execute();
        assertEquals(30, ImageBank.force1);
        assertSame(GameCanvas.fromInput, GameCanvas.inputSystem);
        assertEquals("5", in.text());
        in.setText("7");
        // SpinAction reads the 7 into force2 and closes the prompt.
        new SpinAction().execute();
        assertEquals(7, ImageBank.force2);
        assertNull(GameCanvas.inputSystem);
    }
}
