/*
 * Checks the top-level Kotlin helpers of ConstraintTracking: the log tag value, and setFailed and
 * setRetry, which complete a SettableFuture with Result.failure() or Result.retry(). Each returns
 * whether its set took effect. A second set on a completed future returns false and leaves the
 * first result in place, so the worker's result can only be decided once.
 */
package app.constraints.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

import org.junit.Test;

public class ConstraintTrackingKtTest {

    @Test
    public void completesTheFutureWithFailureOrRetryOnce() throws Exception {
        assertEquals("WM-ConstraintTrkngWrkr", ConstraintTrackingKt.getTag());

        SettableFuture<ListenableWorker.Result> failed = SettableFuture.create();
        assertTrue(ConstraintTrackingKt.setFailed(failed));
        assertEquals(ListenableWorker.Result.failure(), failed.get());
        // Already completed: set reports false and the result stays.
        assertFalse(ConstraintTrackingKt.setRetry(failed));
        assertEquals(ListenableWorker.Result.failure(), failed.get());

        SettableFuture<ListenableWorker.Result> retried = SettableFuture.create();
        assertTrue(ConstraintTrackingKt.setRetry(retried));
        assertEquals(ListenableWorker.Result.retry(), retried.get());
    }
}
