/*
 * Runs the shop, upgrade, link and logout actions against a local server socket and a recorder in
 * place of the platform's URL opener and exit. One socket and the recorders are set up once for
 * the class and put back afterwards; each test closes the sender first, so its request arrives on
 * a new accepted connection. request() reads the command and length of what arrived, and each test
 * reads the payload fields in order.
 */
package game;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.DataInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopActionsTest {
    /**
     * Records each call on the recorded interfaces as its method name and first argument.
     */
    static final Vector calls = new Vector();
    static Application app;
    static Net net;
    static ServerSocket ss;

    @BeforeClass
    public static void fakes() throws Exception {
        // The platform's URL opener and exit, recorded instead of run.
        InvocationHandler h = (p, m, a) -> {
            calls.addElement(m.getName() + (a == null ? "" : " " + a[0]));
            // Methods returning boolean get true so callers see success; every other method gets
            // null.
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        };
        // The platform objects are kept to be put back in restore().
        app = Gdx.app;
        net = Gdx.net;
        Gdx.app = (Application) Proxy.newProxyInstance(ShopActionsTest.class.getClassLoader(), new Class[]{Application.class}, h);
        Gdx.net = (Net) Proxy.newProxyInstance(ShopActionsTest.class.getClassLoader(), new Class[]{Net.class}, h);
        TerrainMidlet.midlet = new TerrainMidlet();
        TerrainMidlet.myInfo = new TerrainMidlet.Info();
        ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("army.server", "127.0.0.1:" + ss.getLocalPort());
    }

    @AfterClass
    public static void restore() throws Exception {
        Gdx.app = app;
        Gdx.net = net;
        ss.close();
    }

    /** The next request the game sends on a fresh connection: cmd then payload. */
    static DataInputStream request(Socket s, int cmd, int len) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        assertEquals(cmd, in.readByte());
        assertEquals(len, in.readInt());
        return in;
    }

    @Test(timeout = 20000)
    public void quantityFallsBackToOneAndYesSendsThePurchase() throws Exception {
        BidPanel p = new BidPanel();
        p.item = new BidPanel.Offer();
        p.item.id = 7;
        p.item.coinPrice = 2500;
        p.item.gemPrice = 10;
        p.currency = 1;
        GameCanvas.fromInput = new MessageScreen();
        String[] typed = {"3", "", "0"};
        int[] bought = {3, 1, 1};
        for (int i = 0; i < typed.length; i++) {
            GameCanvas.fromInput.board.setText(typed[i]);
            // An empty or zero quantity falls back to 1.
            new BidConfirmAction(p).execute();
            assertEquals(bought[i], p.quantity);
        }
        GameCanvas.fromInput.board.setText("3");
        new BidConfirmAction(p).execute();
        assertEquals("Mua 3 cái với giá 10 lượng?", GameCanvas.dialog.text);
        p.currency = 0;
        new BidConfirmAction(p).execute();
        // The dialog shows the unit price of the chosen currency, 10 for currency 1 and 2500 for
        // currency 0, not multiplied by 3.
        assertEquals("Mua 3 cái với giá 2500 xu?", GameCanvas.dialog.text);

        NetSender.getInstance().close();
        GameCanvas.dialog.left.action.execute();
        try (Socket s = ss.accept()) {
            // The length 9 is the int id 7, the byte currency 0 and the int quantity 3: 4 + 1 + 4.
            DataInputStream in = request(s, GameManager.BUY, 9);
            assertEquals(7, in.readInt());
            assertEquals(0, in.readByte());
            assertEquals(3, in.readInt());
        }
    }

    @Test(timeout = 20000)
    public void upgradeChecksGoldAndSendsTheLevelFromBase() throws Exception {
        NetSender.getInstance().close();
        Upgrades.costs = new int[]{0, 100, 200};
        Upgrades.base = 1;
        Upgrades.level = 2;
        TerrainMidlet.myInfo.gold = 199;
        GameCanvas.dialog.visible = false;
        // costs[2] = 200 is more than the 199 gold, so only the warning shows.
        new UpgradeAction().execute();
        assertTrue(GameCanvas.dialog.visible);
        assertEquals(TextData.notEnoughGold(), GameCanvas.dialog.text);
        Upgrades.level = 1;
        // costs[1] = 100 is covered by 199.
        new UpgradeAction().execute();
        try (Socket s = ss.accept()) {
            // Only the second request went out: level 1 from base 1.
            DataInputStream in = request(s, GameManager.UPGRADE, 2);
            assertEquals(0, in.readByte());
            assertEquals(0, in.readByte());
        }
    }

    @Test
    public void linkKindZeroAsksOneOpensAndQuitsTwoOpensAndGoesOn() {
        calls.clear();
        GameCanvas.messageReady = true;
        new OpenUrlAction((byte) 0, "https://a").execute();
        assertEquals(TextData.openLinkPrompt(), GameCanvas.dialog.text);
        assertEquals(TextData.agree(), GameCanvas.dialog.center.label);
        assertTrue(calls.isEmpty());
        // With messageReady set, kind 0 asks first, and agreeing opens the link.
        GameCanvas.dialog.center.action.execute();
        GameCanvas.messageReady = false;
        new OpenUrlAction((byte) 0, "https://b").execute();
        // The right choice closes the dialog without opening the link.
        GameCanvas.dialog.right.action.execute();
        assertFalse(GameCanvas.dialog.visible);
        new OpenUrlAction((byte) 1, "https://c").execute();
        // Kind 1 opens the link and exits; kind 2 only opens it.
        new OpenUrlAction((byte) 2, "https://d").execute();
        assertEquals("[openURI https://a, openURI https://c, exit, openURI https://d]", calls.toString());
    }

    @Test(timeout = 20000)
    public void logoutSendsClosesAndEnds() throws Exception {
        NetSender.getInstance().close();
        calls.clear();
        new LogoutConfirmAction().execute();
        try (Socket s = ss.accept()) {
            // The read of -1 shows the connection was closed after the empty request.
            assertEquals(-1, request(s, GameManager.LOGOUT, 0).read());
        }
        assertEquals("[exit]", calls.toString());
    }
}
