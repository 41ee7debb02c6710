/*
 * Copies each file or directory it is given into the directory the resolver picks for previewDir,
 * keeping its name. On undo it deletes that copy, but only when the resolver returns previewDir
 * itself. Copy failures are reported to the flow-control handler's alert and are not thrown. The
 * filename filter decides which entries are handled.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class FileCopier implements FileProcessor {
    private final IO myIO;
    private final DirectoryResolver directoryResolver;
    private final FilenameFilter filenameFilter;
    private final AppLogger appLogger;

    /**
     * The default filter accepts regular files only, so directories are skipped unless a different
     * filter is given.
     */
    FileCopier(IO io, DirectoryResolver directoryResolver, AppLogger appLogger) {
        this(io, directoryResolver, FileFilterUtils.fileFileFilter(), appLogger);
    }

    FileCopier(IO io, DirectoryResolver directoryResolver, FilenameFilter filenameFilter, AppLogger appLogger) {
        this.myIO = io;
        this.directoryResolver = directoryResolver;
        this.filenameFilter = filenameFilter;
        this.appLogger = appLogger;
    }

    public void processFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        copyFile(currentFile, previewDir, flowControlHandler);
    }

    /**
     * Directories are copied as a whole tree, and files one by one. In both cases the destination
     * is the resolved directory plus the source name.
     */
    private void copyFile(File sourceFile, File previewDir, InstallFlowControlHandler flowControlHandler) {
        final File sourceDirectory = directoryResolver.resolveDirectory(previewDir);
        final String fileName = sourceFile.getName();
        final File destFile = new File(sourceDirectory, fileName);
        appLogger.debugMsg("copyFile " + sourceFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
        try {
            if (sourceFile.isDirectory()) {
                myIO.copyDirectory(sourceFile, destFile);
            } else {
                myIO.copyFile(sourceFile, destFile, new IOObserver[0]);
            }
        } catch (IOException e) {
            flowControlHandler.alert(e);
        }
    }

    public void undoProcessFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws InterruptedException {
        deleteFileIfCopiedToDestinationFolder(currentFile, previewDir, flowControlHandler);
    }

    /**
     * For example, if the resolver maps previewDir to itself, undo deletes previewDir/name. If it
     * maps previewDir to previewDir/bin, nothing is deleted.
     */
    private void deleteFileIfCopiedToDestinationFolder(File sourceFile, File previewDir, InstallFlowControlHandler flowControlHandler) {
        final File sourceDirectory = directoryResolver.resolveDirectory(previewDir);
        if (sourceDirectory.equals(previewDir)) {
            final File destFile = new File(sourceDirectory, sourceFile.getName());
            appLogger.debugMsg("delete " + sourceFile.getAbsolutePath() + " from " + previewDir.getAbsolutePath());
            myIO.deleteFile(destFile);
        }
    }

    public FilenameFilter getFilenameFilter() {
        return filenameFilter;
    }
}
