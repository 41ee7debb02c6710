/*
 * Installs one assembly file through DotNetFramework, running the install from a directory worked
 * out from the install root. CommandFactoryWindows.createInstallAssemblyFilesCommand builds it as
 * the FileProcessor of a ProcessFilesCommand and passes its own working directory string as
 * gacInstallerDir.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class AssemblyFileInstaller implements FileProcessor {
    private final DotNetFramework dotNetFramework;
    /**
     * Relative location given to a new InstallationRootDirectoryResolver on every call, so no
     * resolved directory is kept between files.
     */
    private final String gacInstallerDir;
    private final AppLogger appLogger;

    AssemblyFileInstaller(DotNetFramework dotNetFramework,
            final String gacInstallerDir,
            AppLogger appLogger) {
        this.dotNetFramework = dotNetFramework;
        this.gacInstallerDir = gacInstallerDir;
        this.appLogger = appLogger;
    }

    public void processFile(File file, File installRoot, InstallFlowControlHandler flowControlHandler)
            throws IOException, InterruptedException {
        appLogger.logMsg("Installing assembly " + file.getName());

        final InstallationRootDirectoryResolver pathResolver = new InstallationRootDirectoryResolver(
                gacInstallerDir);

        // The directory depends on the installRoot passed with each file, not on anything stored
        // at construction.
        final File workingDirectory = pathResolver.resolveDirectory(installRoot);

        final boolean success = dotNetFramework.installAssembly(file, workingDirectory);
        // A false result does not throw: the user is alerted through the flow-control handler with
        // the file's absolute path, and processFile then returns normally.
        if (!success) {
            flowControlHandler.alert(InstallResourceKeys.GAC_INSTALL_ERROR_MESSAGE
                    .getString(file.getAbsolutePath()));
        }
    }

    public void undoProcessFile(File file, File installRoot, InstallFlowControlHandler flowControlHandler) throws IOException,
            InterruptedException {
    }

    /**
     * FileFilterUtils.falseFileFilter rejects every name, so this filter accepts no file.
     */
    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.falseFileFilter();
    }
}
