/*
 * Declares a scheduled task's name and, for each installation root and architecture, its program,
 * arguments and start folder.
 */
package com.mathworks.install.service;

import java.io.File;

public interface ScheduledTaskParameters {
    String getTaskName();

    File getProgram(File installRoot, String arch);

    String[] getProgramArguments(File installRoot, String arch);

    File getStartInFolder(File installRoot, String arch);
}
