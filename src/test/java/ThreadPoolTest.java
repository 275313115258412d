import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The background work of the player (downloads, lookups) runs on this pool. */
public class ThreadPoolTest {
    @Test
    public void runsTasksInOrderAndSurvivesATaskThatFails() throws Exception {
        ThreadPool pool = new ThreadPool(1);
        final Vector done = new Vector();
        final CountDownLatch latch = new CountDownLatch(1);
        pool.submit(new Runnable() {
            public void run() {
                done.addElement("first");
            }
        });
        pool.submit(new Runnable() {
            public void run() {
                throw new IllegalStateException("broken task");
            }
        });
        pool.submit(new Runnable() {
            public void run() {
                done.addElement("third");
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("[first, third]", done.toString());
    }
}
