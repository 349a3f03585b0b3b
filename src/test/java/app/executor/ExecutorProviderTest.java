/*
 * Takes the current factory from ExecutorProvider and builds a HIGH_SPEED executor from a thread
 * factory that counts the threads it makes. Both tasks report the thread name "worker".
 */
package app.executor;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ExecutorProviderTest {

    @Test
    public void defaultFactoryRunsTasksOnOneThreadFromTheGivenFactory() throws Exception {
        AtomicInteger threads = new AtomicInteger();
        ExecutorService executor = ExecutorProvider.getCurrentFactory().create(runnable -> {
            threads.incrementAndGet();
            return new Thread(runnable, "worker");
        }, ExecutionMode.HIGH_SPEED);

        assertEquals("worker", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        assertEquals("worker", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        // Two tasks but one thread created, so the executor reuses a single thread; the 5 s
        // timeouts stop a stuck executor from hanging the run.
        assertEquals(1, threads.get());
        executor.shutdown();
    }
}
