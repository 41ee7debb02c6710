/* Stand-in for the maker's instutil library: an in-memory task scheduler shared by the whole process
   (there is no Windows task scheduler here). */
package com.mathworks.instutil;

import java.util.HashMap;
import java.util.Map;

public class WinTaskSchedulerImpl implements WinTaskScheduler {
    private static final Map<String, Task> TASKS = new HashMap<>();

    public WinTaskSchedulerImpl() {
    }

    @Override
    public int taskCreate(String taskName, String applicationPath, String startInFolder, String parameters) {
        synchronized (TASKS) {
            TASKS.put(taskName, new Task(applicationPath));
            return 0;
        }
    }

    @Override
    public int taskExists(String taskName) {
        synchronized (TASKS) {
            return TASKS.containsKey(taskName) ? 1 : 0;
        }
    }

    @Override
    public String getTaskApplicationPath(String taskName) {
        synchronized (TASKS) {
            Task task = TASKS.get(taskName);
            return task == null ? "" : task.applicationPath;
        }
    }

    @Override
    public int taskTerminateAndDisable(String taskName) {
        synchronized (TASKS) {
            Task task = TASKS.get(taskName);
            if (task == null) {
                return 0;
            }
            task.enabled = false;
            return 1;
        }
    }

    @Override
    public int taskDelete(String taskName) {
        synchronized (TASKS) {
            return TASKS.remove(taskName) == null ? 0 : 1;
        }
    }

    private static final class Task {
        private final String applicationPath;
        private boolean enabled = true;

        Task(String applicationPath) {
            this.applicationPath = applicationPath;
        }
    }
}
