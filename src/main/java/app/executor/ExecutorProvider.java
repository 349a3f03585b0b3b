/*
 * Holds the process-wide ExecutorFactory. It starts as a built-in default whose create returns a
 * one-thread executor that releases its thread after a minute idle. The field is volatile, so a
 * reader on any thread sees the most recently assigned factory.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorProvider {
    private static volatile ExecutorFactory currentFactory;
    private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();

    public static ExecutorFactory getCurrentFactory() {
        return currentFactory;
    }

    static {
        currentFactory = defaultFactory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService create(ThreadFactory threadFactory, ExecutionMode executionMode) {
            return createExecutor(1, threadFactory, executionMode);
        }

        public ExecutorService createExecutor(int threadCount, ThreadFactory threadFactory, ExecutionMode executionMode) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past threadCount and extra tasks wait in the queue.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threadCount,
                    threadCount,
                    60,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue(),
                    threadFactory
            );
            // Lets even core threads stop after 60 idle seconds, so an idle executor holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);

            // The wrapper hides the ThreadPoolExecutor methods, so callers cannot cast it back and
            // resize the pool.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
