/* Stand-in for the maker's instutil library: runs external commands with a time limit. */
package com.mathworks.instutil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

public interface ProcessExecutor {
    int executeWithTimeout(String[] command) throws IOException, TimeoutException;

    int runtimeExecWithTimeout(List<String> pathEntries, String[] command, long timeoutMillis,
                               ExecutorService executorService)
            throws IOException, TimeoutException, ExecutionException, InterruptedException;
}
