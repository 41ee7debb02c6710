/*
 * Backs the Service contract with a Windows scheduled task named by ScheduledTaskParameters, using
 * WinTaskScheduler for each step and logging what it does. A task counts as existing only when one
 * with that name exists and its application path matches the derived program path, ignoring case.
 * The program, start folder and arguments are all derived from the install root and the
 * architecture string. Install reports scheduler errors only in the log, never by throwing.
 */
package com.mathworks.install.service;

import com.mathworks.instutil.WinTaskScheduler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.text.MessageFormat;

/**
 * Windows implementation of scheduled task installer.
 */
final class ScheduledTaskWindows extends AbstractServiceWindows {

    private final ScheduledTaskParameters scheduledTaskParameters;
    private final WinTaskScheduler winTaskScheduler;
    /**
     * The architecture is passed to every ScheduledTaskParameters lookup, so it helps decide the
     * program path, the start folder and the arguments.
     */
    private String arch;
    private AppLogger appLogger;

    ScheduledTaskWindows(final ScheduledTaskParameters scheduledTaskParameters,
                         final WinTaskScheduler winTaskScheduler, String arch,
                         final AppLogger appLogger) {
        this.scheduledTaskParameters = scheduledTaskParameters;
        this.winTaskScheduler = winTaskScheduler;
        this.arch = arch;
        this.appLogger = appLogger;
    }

    int exists(final File installRoot, final StringBuffer errorThrown) {

        String taskName = scheduledTaskParameters.getTaskName();

        // A result of 0 means the task is missing, so 0 is returned and the base class treats it
        // as no service.
        if (winTaskScheduler.taskExists(taskName) == 0) {
            appLogger.logMsg(MessageFormat.format("Task {0} for {1} does not exist",
                    taskName, scheduledTaskParameters.getStartInFolder(installRoot, arch).getAbsolutePath()));
            return 0;
        }

        String taskApplicationPath = winTaskScheduler.getTaskApplicationPath(taskName);
        String filePath = scheduledTaskParameters.getProgram(installRoot, arch).getAbsolutePath();
        // Case is ignored so Windows paths that differ only in letter case still match. A
        // same-named task pointing elsewhere returns 0, not -1, so this class never leads to a
        // found-elsewhere exception.
        if (taskApplicationPath.equalsIgnoreCase(filePath)) {
            appLogger.logMsg(MessageFormat.format("Task {0} for {1} exists",
                    taskName, filePath));
            return 1;
        }
        appLogger.logMsg(MessageFormat.format("Task {0} for {1} does not exist",
                taskName, filePath));
        return 0;
    }

    int stop( final StringBuffer errorThrown) {
        String taskName = scheduledTaskParameters.getTaskName();

        appLogger.logMsg( MessageFormat.format("Stopping task {0}", taskName));
        // The scheduler's result goes straight to the base class, where 0 makes stop throw
        // UnableToStopServiceException.
        return winTaskScheduler.taskTerminateAndDisable( taskName);
    }

    int remove( final File fileLocation, final StringBuffer errorThrown) {
        String taskName = scheduledTaskParameters.getTaskName();

        appLogger.logMsg( MessageFormat.format("Removing task {0}", taskName));
        // The task is removed by name only; the file location is not used.
        return winTaskScheduler.taskDelete( taskName);
    }

    public String getDisplayName() {
        return null;
    }

    public File getLocation( final File installRoot) {
        return null;
    }

    public void install(final File installRoot) throws ServiceException {
        String taskName = scheduledTaskParameters.getTaskName();
        // All arguments are joined into the single string the scheduler call takes.
        String taskParameters = arrayToString(scheduledTaskParameters.getProgramArguments(installRoot,arch));
        String filePath = scheduledTaskParameters.getProgram(installRoot, arch).getAbsolutePath();

        appLogger.logMsg(MessageFormat.format("Scheduling task {0} for {1}", taskName, filePath));
        int result = winTaskScheduler.taskCreate(taskName, filePath,
                scheduledTaskParameters.getStartInFolder(installRoot, arch).getAbsolutePath(),
                taskParameters);

        // Only positive results are logged as errors. The code is passed as a String so
        // MessageFormat does not group its digits, which would turn 1234 into 1,234.
        if (result > 0)
            appLogger.logMsg(MessageFormat.format("Error {0} scheduling task {1} for {2}", new Integer(result).toString(), taskName, filePath));
    }

    /**
     * Each argument is wrapped in double quotes and followed by a space, and trim drops the final
     * space. For example, {"-a", "b c"} gives "-a" "b c" with the quotes kept, and an empty array
     * gives an empty string.
     */
    private String arrayToString(String[] programArguments) {
        StringBuffer result = new StringBuffer();
        String quote = "\"";
        String space = " ";
        if (programArguments.length > 0) {
            for (int i = 0; i < programArguments.length; i++) {
                result.append(quote);
                result.append(programArguments[i]);
                result.append(quote);
                result.append(space);
            }
        }
        return result.toString().trim();
    }
}
