/*
 * Creates a desktop shortcut to each file it is given, and removes that shortcut on undo. It
 * relies on a DesktopShortcuts implementation for the platform work. The name, description,
 * arguments and MATLAB flag passed in at construction apply to every file this instance handles.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class DesktopShortcutCreator implements FileProcessor {
    private final String shortcutName;
    private final AppLogger theLogger;
    private String description;
    private final DesktopShortcuts desktopShortcuts;
    private String arguments;
    private boolean isMATLAB;

    DesktopShortcutCreator(String shortcutName,
                           String description,
                           AppLogger theLogger,
                           DesktopShortcuts shortcuts,
                           String arguments, boolean bMATLAB) {
        this.shortcutName = shortcutName;
        this.theLogger = theLogger;
        this.description = description;
        this.desktopShortcuts = shortcuts;
        this.arguments = arguments;
        this.isMATLAB = bMATLAB;
    }

    public void processFile(File currentFile, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        theLogger.logMsg("Creating desktop shortcut");
        theLogger.debugMsg("Filename: " + currentFile.getAbsolutePath() + "; shortcut name: " + shortcutName);
        desktopShortcuts.createShortcutOnDesktop(currentFile, shortcutName, description, arguments, isMATLAB);
    }

    /**
     * Looks up the shortcut by its fixed name in the desktop folder and reads its target. The
     * shortcut is deleted only if that target matches currentFile's absolute path, ignoring case.
     * A shortcut that now points elsewhere, or whose target comes back null, is left in place.
     */
    public void undoProcessFile(File currentFile, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        File desktopFolder = desktopShortcuts.getDesktopFolder();
        File shortcutFile = new File(desktopFolder, shortcutName);
        final String shortcutTargetPath = desktopShortcuts.getShortcutTargetPath(shortcutFile);
        theLogger.logMsg("Found Desktop shortcut target path : " + shortcutTargetPath);
        if (shortcutTargetPath != null && currentFile.getAbsolutePath().equalsIgnoreCase(shortcutTargetPath)) {
            theLogger.logMsg("Deleting desktop shortcut");
            shortcutFile.delete();
            theLogger.logMsg("Deleted target: " + currentFile.getAbsolutePath() + "; location: " + shortcutFile.getAbsolutePath());
        }
    }

    /**
     * Accepts regular files only, so directories are never passed to processFile.
     */
    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.fileFileFilter();
    }

}
