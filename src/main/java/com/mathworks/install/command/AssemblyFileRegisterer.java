/*
 * Registers each assembly file under one fixed group name through DotNetFramework.
 * CommandFactoryWindows.createRegisterAssemblyFilesCommand builds it as the FileProcessor of a
 * ProcessFilesCommand.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class AssemblyFileRegisterer implements FileProcessor {
    private final DotNetFramework dotNetFramework;
    /**
     * Same group for every file this processor handles; it appears in both the progress log line
     * and the failure message.
     */
    private final String groupName;
    private final AppLogger appLogger;

    AssemblyFileRegisterer(DotNetFramework dotNetFramework,
            String groupName,
            AppLogger appLogger) {
        this.dotNetFramework = dotNetFramework;
        this.groupName = groupName;
        this.appLogger = appLogger;
    }

    public void processFile(File file, File installRoot, InstallFlowControlHandler flowControlHandler)
            throws IOException, InterruptedException {
        appLogger.logMsg("registering assembly " + file.getName() + " in group " + groupName);

        final boolean success = dotNetFramework.registerAssembly(groupName, file);
        // Unlike AssemblyFileInstaller, a failed registration only writes the localized error to
        // the log; no alert is raised and no exception is thrown.
        if (!success) {
            appLogger.logMsg(InstallResourceKeys.REG_ASSEMBLY_ERROR_MESSAGE.getString(
                    file.getAbsolutePath(), groupName));
        }
    }

    public void undoProcessFile(File file, File installRoot, InstallFlowControlHandler flowControlHandler) throws IOException,
            InterruptedException {
    }

    /**
     * falseFileFilter rejects every name, so no file passes this filter.
     */
    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.falseFileFilter();
    }
}
