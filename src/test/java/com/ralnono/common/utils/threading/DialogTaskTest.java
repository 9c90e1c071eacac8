/*
 * Checks that the task shows a progress dialog with its message while a background action runs and
 * hides it when the action ends, and that cancelling the dialog cancels both the task and the
 * action. The shared action blocks on the go latch, so each test decides when it finishes. calls
 * records what happened to the action, in order and across threads.
 */
package com.ralnono.common.utils.threading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTaskTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Copy-on-write, because the action appends from the background thread while the test thread
     * reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private final CountDownLatch go = new CountDownLatch(1);

    /** Waits for the go latch; an interrupt ends it early. */
    private final BackgroundAction action = new BackgroundAction() {
        public void execute() {
            try {
                // The 10-second limit keeps a stuck run from hanging the test, and the recorded
                // word tells which way the wait ended.
                calls.add(go.await(10, TimeUnit.SECONDS) ? "executed" : "timeout");
            } catch (InterruptedException e) {
                calls.add("interrupted");
            }
        }
        public void cancel() { calls.add("cancel"); }
    };

    @Test
    public void progressDialogShowsWhileTheActionRuns() throws Exception {
        DialogTask task = new DialogTask(activity, "Loading maps", action);
        task.setShowDialog(true);
        // The dialog is up as soon as execute returns, while the action still waits on the latch.
        task.execute();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading maps", shadowOf(dialog).getMessage());
        go.countDown();
        // get waits for the background work, and the main looper is idled before the dialog is
        // checked so posted work has run.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[executed]", calls.toString());
    }

    @Test
    public void cancellingTheDialogCancelsTheAction() throws Exception {
        DialogTask task = new DialogTask(activity, null, action);
        task.setShowDialog(true);
        task.execute();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog interrupts the waiting action, which records interrupted before
        // its cancel is called; the loop idles the main looper up to 500 times, 10 ms apart, until
        // cancel is recorded.
        dialog.cancel();
        for (int i = 0; i < 500 && !calls.contains("cancel"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(task.isCancelled());
        assertEquals("[interrupted, cancel]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noDialogUnlessAskedAndNoActionFinishes() throws Exception {
        // With no action given and no dialog asked for, the task still runs to FINISHED and shows
        // nothing.
        DialogTask task = new DialogTask(activity);
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }
}
