package tuat;

import static org.junit.Assert.*;

import org.junit.Test;

public class GdxBatchTest {
    public static final class Ticker {
        public int n;

        public void tick() {
            n++;
        }
    }

    @Test
    public void aTickIsDueOncePerPeriodAndSnapsToNowWhenFarBehind() throws Throwable {
        Ticker t = new Ticker();
        GdxBatch.popup(t);
        GdxBatch.popup(t);
        assertEquals(1, t.n); // due at once, then not again within the period
        Thread.sleep(200); // six periods behind
        GdxBatch.popup(t);
        GdxBatch.popup(t);
        assertEquals(2, t.n); // one tick, not a burst that catches up
    }

    @Test
    public void loopSleepKeepsTheSpeedCapFloor() throws Exception {
        ServerState.speedCap = 1;
        long t0 = System.nanoTime();
        GdxBatch.loopSleep(0);
        assertTrue(System.nanoTime() - t0 >= 25_000_000L);
        ServerState.speedCap = 0;
    }
}
