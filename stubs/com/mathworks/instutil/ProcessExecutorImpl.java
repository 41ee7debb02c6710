/* Stand-in for the maker's instutil library: runs external commands with ProcessBuilder and a time limit. */
package com.mathworks.instutil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProcessExecutorImpl implements ProcessExecutor {
    private static final long DEFAULT_TIMEOUT_SECONDS = 60;

    public ProcessExecutorImpl() {
    }

    @Override
    public int executeWithTimeout(String[] command) throws IOException, TimeoutException {
        Process process = new ProcessBuilder(command).inheritIO().start();
        try {
            if (!process.waitFor(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new TimeoutException("Timed out: " + String.join(" ", command));
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running " + String.join(" ", command), e);
        }
        return process.exitValue();
    }

    @Override
    public int runtimeExecWithTimeout(List<String> pathEntries, String[] command, long timeoutMillis,
                                      ExecutorService executorService)
            throws IOException, TimeoutException, ExecutionException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        Map<String, String> environment = builder.environment();
        String pathKey = environment.keySet().stream()
                .filter(key -> key.equalsIgnoreCase("PATH")).findFirst().orElse("PATH");
        if (!pathEntries.isEmpty()) {
            StringBuilder path = new StringBuilder(String.join(File.pathSeparator, pathEntries));
            String oldPath = environment.get(pathKey);
            if (oldPath != null && !oldPath.isEmpty()) {
                path.append(File.pathSeparator).append(oldPath);
            }
            environment.put(pathKey, path.toString());
        }
        Process process = builder.start();
        Callable<Integer> waiter = process::waitFor;
        Future<Integer> exitCode = executorService.submit(waiter);
        try {
            return exitCode.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            process.destroyForcibly();
            exitCode.cancel(true);
            throw e;
        }
    }
}
