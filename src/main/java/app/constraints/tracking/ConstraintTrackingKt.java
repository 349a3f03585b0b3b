/*
 * Static helpers for a constraint-tracking worker. They provide a shared log tag built with
 * WorkManager's Logger prefix, and two calls that complete a worker's result future with failure
 * or retry.
 */
package app.constraints.tracking;

import androidx.work.ListenableWorker;
import androidx.work.Logger;

import androidx.work.impl.utils.futures.SettableFuture;

public abstract class ConstraintTrackingKt {
    private static final String TAG;

    static {
        TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Returns the result of SettableFuture.set: false when the future was already completed or
     * cancelled, and in that case the stored result stays unchanged.
     */
    public static final boolean setFailed(SettableFuture stateFuture) {
        return completeWithFailure(stateFuture);
    }

    public static final boolean setRetry(SettableFuture stateFuture) {
        return completeWithRetry(stateFuture);
    }

    private static final boolean completeWithFailure(SettableFuture stateFuture) {
        return stateFuture.set(ListenableWorker.Result.failure());
    }

    private static final boolean completeWithRetry(SettableFuture stateFuture) {
        return stateFuture.set(ListenableWorker.Result.retry());
    }
}
