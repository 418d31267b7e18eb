/*
 * Supplies the ExecutorFactory in use, starting with a default that builds fixed-size thread
 * pools.
 */
package app.threads;

import com.google.firebase.messaging.threads.ThreadPriority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {
    private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();

    /**
     * Volatile, so a reader on any thread sees the latest assigned factory.
     */
    private static volatile ExecutorFactory factory = defaultFactory;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService newExecutor(ThreadFactory threadFactory, ThreadPriority threadPriority) {
            return createExecutor(1, threadFactory, threadPriority);
        }

        public ExecutorService createExecutor(int size, ThreadFactory threadFactory, ThreadPriority threadPriority) {
            // Core and maximum are both size and the queue is unbounded, so the pool never grows
            // past size threads; extra tasks wait in the queue.
            ThreadPoolExecutor threadPoolExecutor =
                    new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
            // Even core threads end after 60 idle seconds, so an idle pool shrinks to zero
            // threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            return Executors.unconfigurableExecutorService(threadPoolExecutor);
        }
    }
}
