/* Stand-in for the maker's instutil library: manages Windows scheduled tasks. */
package com.mathworks.instutil;

public interface WinTaskScheduler {
    int taskCreate(String taskName, String applicationPath, String startInFolder, String parameters);

    int taskExists(String taskName);

    String getTaskApplicationPath(String taskName);

    int taskTerminateAndDisable(String taskName);

    int taskDelete(String taskName);
}
