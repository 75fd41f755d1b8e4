package tuat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Static helpers that keep at most one SpriteBatch drawing at a time, pace the main loop, and
 * throttle per-object ticks to a fixed rate.
 */
public final class GdxBatch {
    private GdxBatch() {}

    // --- begin/end batch ---
    public static void begin(SpriteBatch b) {
        // chuyen sang batch khac: end batch dang mo truoc
        if (cur != null && cur != b && cur.isDrawing()) cur.end();
        // The previous batch is ended before switching, so only one batch is ever left drawing.
        cur = b;
        // SpriteBatch.begin throws if the batch is already drawing, so repeated begin calls are
        // tolerated here.
        if (!b.isDrawing()) b.begin();
    }

    /** Khong lam gi - giu lai vi van co noi goi. */
    public static void endLazy(SpriteBatch b) {
    }

    /** End ngay neu batch dang ve. */
    public static void end(SpriteBatch b) {
        if (b.isDrawing()) b.end();
    }

    /** End batch hien tai neu dang ve. */
    public static void pause() {
        if (cur != null && cur.isDrawing()) cur.end();
    }

    /** Flush batch hien tai neu dang ve. */
    public static void flush() {
        if (cur != null && cur.isDrawing()) cur.flush();
    }

    // --- speedCap -> loop sleep ---
    static final long POPUP_NS = 33_333_333L;
    static final long MOVE_NS = 25_000_000L;

    /**
     * speedCap 1..9 raises slot to a floor of 25*(10-s)/9 with integer division. For example s=1
     * gives 25, s=5 gives 13 and s=9 gives 2.
     */
    public static void loopSleep(long base) throws InterruptedException {
        long slot = base;
        int s = ServerState.speedCap;
        // speedCap 1..9 dat thoi gian ngu toi thieu
        if (s > 0 && s < 10 && slot < 25 * (10 - s) / 9) slot = 25 * (10 - s) / 9;
        long ns;
        // cac nhip ngan doi sang cho theo nano giay
        switch ((int) slot) {
            case 0:
                ns = 50_000L; break;
            case 2:
                ns = 100_000L; break;
            case 5:
                ns = 150_000L; break;
            case 8:
                ns = 200_000L; break;
            case 11:
                ns = 250_000L; break;
            case 13:
                ns = 300_000L; break;
            default:
                Thread.sleep(slot);
                return;
        }
        // The wait mode is decided on the first short wait and cached in spin.
        if (spin == 0) spin = spin() ? 1 : 2;
        if (spin == 1) {
            long until = System.nanoTime() + ns;
            while (System.nanoTime() < until) Thread.yield();
        } else {
            // The nanos argument must stay within 0..999999; the largest ns here is 300000.
            Thread.sleep(0L, (int) ns);
        }
    }

    /** 0=chua xet, 1=spin-yield, 2=sleep. */
    private static volatile int spin;
    private static boolean spin() {
        // spin-yield chi tren desktop voi Java cu hon 21
        try {
            if (Gdx.app == null || Gdx.app.getType() != Application.ApplicationType.Desktop) return false;
            String v = System.getProperty("java.specification.version", "21");
            // Both version forms are handled: "1.8" gives 8 and "17" gives 17. Any parse failure
            // or a non-desktop app falls back to sleeping.
            int major = v.startsWith("1.") ? Integer.parseInt(v.substring(2)) : Integer.parseInt(v.split("[.]")[0]);
            return major < 21;
        } catch (Throwable ignored) { return false; }
    }

    // --- gioi han 30Hz cho popup (goi qua Method.invoke) ---
    private static final WeakHashMap<Object, long[]> popupLast = new WeakHashMap<>();
    private static final HashMap<Class<?>, Method> popupTick = new HashMap<>();

    /** true = den nhip; tre qua 3 nhip thi dat lai moc ve hien tai. */
    private static boolean due(long[] last, long size, long now) {
        // The deadline advances by exactly size so the cadence holds. If more than 3 periods
        // behind, it snaps to now instead of firing a burst of catch-up ticks. For example, with
        // size 25ms, last 0 and now 30, last becomes 25; at now 200 it becomes 200.
        if (now - last[0] < size) return false;
        last[0] = now - last[0] > 3 * size ? now : last[0] + size;
        return true;
    }

    public static void popup(Object pl) throws Throwable {
        long now = System.nanoTime();
        long[] last = popupLast.get(pl);
        // Seeding one period back makes the first call for each object due at once. WeakHashMap
        // entries vanish once the object is unreachable.
        if (last == null) popupLast.put(pl, last = new long[]{now - POPUP_NS});
        if (!due(last, POPUP_NS, now)) return;
        Method m = popupTick.get(pl.getClass());
        if (m == null) {
            // getMethod only finds public methods. The lookup is cached per class, so reflection
            // runs once.
            m = pl.getClass().getMethod("tick");
            m.setAccessible(true);
            popupTick.put(pl.getClass(), m);
        }
        // The target's own exception is rethrown instead of the reflection wrapper.
        try { m.invoke(pl); } catch (InvocationTargetException ex) { throw ex.getCause(); }
    }

    // --- nhip cuon camera ---
    private static long camLast;
    private static boolean camDue;
    static final long CAM_NS = 25_000_000L;

    /** Tra ve d khi den nhip camera, nguoc lai 0. */
    public static int camX(int d) {
        // camLast is boxed in an array so it can reuse due.
        long[] w = { camLast };
        camDue = due(w, CAM_NS, System.nanoTime());
        camLast = w[0];
        return camDue ? d : 0;
    }
    /** Dung ket qua nhip cua lan goi camX gan nhat. */
    public static int camY(int d) { return camDue ? d : 0; }

    // --- nhip chat ---
    private static final long[] chatLast = {0};
    private static final long[] chatWaitLast = {0};

    public static int chatStep(int w) {
        return due(chatLast, POPUP_NS, System.nanoTime()) ? w : 0;
    }
    public static int chatWaitStep(int x) {
        return due(chatWaitLast, POPUP_NS, System.nanoTime()) ? x : 0;
    }

    // --- nhip di chuyen 25ms = 40/s ---
    private static final WeakHashMap<Object, long[]> moveLast = new WeakHashMap<>();
    private static final HashMap<Class<?>, Method> moveWalk = new HashMap<>();

    public static void move(Object player, boolean go) throws Throwable {
        long now = System.nanoTime();
        long[] last = moveLast.get(player);
        // Same pacing as popup at 25ms, or 40 calls per second.
        if (last == null) moveLast.put(player, last = new long[]{now - MOVE_NS});
        if (!due(last, MOVE_NS, now)) return;
        Method m = moveWalk.get(player.getClass());
        if (m == null) {
            m = player.getClass().getMethod("walk", boolean.class);
            m.setAccessible(true);
            moveWalk.put(player.getClass(), m);
        }
        try { m.invoke(player, go); } catch (InvocationTargetException ex) { throw ex.getCause(); }
    }

    /**
     * Runs after every frame so no batch stays open across frames.
     */
    public static void endFrame() {
        pause();
    }

    static SpriteBatch cur; // batch dang dung
}
