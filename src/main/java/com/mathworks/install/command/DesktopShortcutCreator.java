package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class DesktopShortcutCreator implements FileProcessor {
    private final String sc;
    private final AppLogger theLogger;
    private String appRelease;
    private final DesktopShortcuts desktopShortcuts;
    private String comments;
    private boolean isMATLAB;

    DesktopShortcutCreator(String sc,
                           String appRelease,
                           AppLogger theLogger,
                           DesktopShortcuts shortcuts,
                           String comments, boolean bMATLAB) {
        this.sc = sc;
        this.theLogger = theLogger;
        this.appRelease = appRelease;
        this.desktopShortcuts = shortcuts;
        this.comments = comments;
        this.isMATLAB = bMATLAB;
    }

    public void processFile(File currentFile, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        theLogger.logMsg("Creating desktop shortcut");
        theLogger.debugMsg("Filename: " + currentFile.getAbsolutePath() + "; shortcut name: " + sc);
        desktopShortcuts.createShortcutOnDesktop(currentFile, sc, appRelease, comments, isMATLAB);
    }

    public void undoProcessFile(File currentFile, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        File desktopFolder = desktopShortcuts.getDesktopFolder();
        File shortcutFile = new File(desktopFolder, sc);
        final String shortcutTargetPath = desktopShortcuts.getShortcutTargetPath(shortcutFile);
        theLogger.logMsg("Found Desktop shortcut target path : " + shortcutTargetPath);
        if (shortcutTargetPath != null && currentFile.getAbsolutePath().equalsIgnoreCase(shortcutTargetPath)) {
            theLogger.logMsg("Deleting desktop shortcut");
            shortcutFile.delete();
            theLogger.logMsg("Deleted target: " + currentFile.getAbsolutePath() + "; location: " + shortcutFile.getAbsolutePath());
        }
    }

    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.fileFileFilter();
    }

}
