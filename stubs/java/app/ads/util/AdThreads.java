/*
 * Stand-in for the ads SDK's background executor (app.ads.util.AdThreads), which can't be had
 * here: one worker thread named "AdThreads".
 */
package app.ads.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AdThreads {
    public static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AdThreads");
        thread.setDaemon(true);
        return thread;
    });

    private AdThreads() {
    }
}
