/*
 * Tests a semaphore subclass that logs each acquire and release attempt under a tag, naming the
 * guarded resource and appending a caller label. Robolectric's ShadowLog captures the messages,
 * and the tests check their exact text and order. One permit is passed between threads, and the
 * tests show that an interrupted acquire leaves only its attempt message.
 */
package com.ralnono.common.utils.threading;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingSemaphoreTest {

    /**
     * Only messages logged under the tag DB, oldest first.
     */
    private static List<String> logs() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DB")) out.add(item.msg);
        return out;
    }

    @Test
    public void guardsAResourceAcrossThreadsAndLogsEachStep() throws Exception {
        final LoggingSemaphore lock = new LoggingSemaphore(1, true, "DB", "analytics.db");
        // The no-argument tryAcquire also logs, with an empty label, giving the first two
        // messages; the labelled attempt then fails and logs Not acquired.
        assertTrue(lock.tryAcquire());
        assertFalse(lock.tryAcquireLogged("#2"));
        final CountDownLatch acquired = new CountDownLatch(1);
        Thread worker = new Thread() {
            public void run() {
                try {
                    lock.acquireLogged("worker");
                    acquired.countDown();
                } catch (InterruptedException e) {
                }
            }
        };
        worker.start();
        // The worker blocks while the main thread holds the only permit, so the latch is not
        // released within 200 ms.
        assertFalse(acquired.await(200, TimeUnit.MILLISECONDS));
        lock.release();
        assertTrue(acquired.await(5, TimeUnit.SECONDS));
        worker.join();
        // The worker took the released permit and never gave it back.
        assertEquals(0, lock.availablePermits());
        List<String> logs = logs();
        assertEquals("[Trying to acquire analytics.db ... , Acquired analytics.db ! , Trying to acquire analytics.db ... #2, "
                + "Not acquired analytics.db ! #2]", logs.subList(0, 4).toString());
        assertTrue(logs.contains("Released analytics.db ! "));
        // The worker may log before "Released", but only after the release began.
        assertTrue(logs.indexOf("Acquired analytics.db ! worker") > logs.indexOf("Trying to release analytics.db ... "));
    }

    @Test
    public void releaseNeedsNoOwnerAndAnInterruptedAcquireLogsNoSuccess() throws Exception {
        // Starting from zero permits, releaseLogged adds one without any earlier acquire.
        LoggingSemaphore lock = new LoggingSemaphore(0, "DB", "maps");
        lock.releaseLogged("x");
        assertEquals(1, lock.availablePermits());
        // Taking the permit back means the next acquire would block; with the interrupt flag set
        // it throws InterruptedException after logging its attempt.
        lock.acquire(1);
        Thread.currentThread().interrupt();
        try {
            lock.acquireLogged("y");
            fail();
        } catch (InterruptedException expected) {
        }
        List<String> logs = logs();
        // The attempt is the last message, and no Acquired line follows the failed acquire.
        assertEquals("Trying to acquire maps ... y", logs.get(logs.size() - 1));
        // The inherited acquire(int) logs nothing.
        assertEquals(3, logs.size());
    }
}
