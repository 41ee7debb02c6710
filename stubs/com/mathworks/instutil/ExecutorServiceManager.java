/* Stand-in for the maker's instutil library: the executors the installer runs its work on. */
package com.mathworks.instutil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface ExecutorServiceManager {
    ExecutorService getMultiThreadedExecutorService();

    void shutdownAndAwaitTermination();

    Future<Void> submitToSingleThreadedExecutorService(Callable<Void> task);
}
