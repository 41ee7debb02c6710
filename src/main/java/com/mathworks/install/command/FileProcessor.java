/*
 * A per-file step that can be reversed: processFile applies it, undoProcessFile reverts it, and
 * getFilenameFilter returns the filter for the files it handles.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

interface FileProcessor {
    void processFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;

    void undoProcessFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;

    FilenameFilter getFilenameFilter();
}
