/* Stand-in for the maker's instutil library: one single-thread executor and one fixed pool, on daemon threads. */
package com.mathworks.instutil;

import com.google.inject.Inject;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceManagerImpl implements ExecutorServiceManager {
    private final ExecutorService singleThreaded;
    private final ExecutorService multiThreaded;

    @Inject
    public ExecutorServiceManagerImpl() {
        ThreadFactory daemons = runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        };
        singleThreaded = Executors.newSingleThreadExecutor(daemons);
        multiThreaded = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), daemons);
    }

    @Override
    public ExecutorService getMultiThreadedExecutorService() {
        return multiThreaded;
    }

    @Override
    public void shutdownAndAwaitTermination() {
        singleThreaded.shutdown();
        multiThreaded.shutdown();
        try {
            singleThreaded.awaitTermination(60, TimeUnit.SECONDS);
            multiThreaded.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Future<Void> submitToSingleThreadedExecutorService(Callable<Void> task) {
        return singleThreaded.submit(task);
    }
}
