/*
 * Acts as a FileProcessor that creates a Start Menu shortcut for each file and deletes it on undo.
 * Creation passes the file, shortcut name, folder name, arguments, icon and the isMATLAB flag
 * straight to StartMenuShortcuts. Deletion rebuilds the shortcut path as Start Menu folder, then
 * applicationFolderName, then shortcutName, reads that shortcut's target, and deletes it only when
 * the target equals the file's absolute path, ignoring case. The filename filter accepts only
 * regular files, so a directory listing built from it skips subdirectories.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Command to create a shortcut for a given file.
 *
 */
final class StartMenuShortcutCreator implements FileProcessor {
    private final String                   shortcutName;
    private final String                   applicationFolderName;
    private String                   arguments;
    private final IO                       io;
    private final StartMenuShortcuts       startMenuShortcuts;
    private final AppLogger theLogger;
    private final String                   iconPath;
    private final boolean                       isMATLAB;

    StartMenuShortcutCreator(final String shortcutName,
                             final String applicationFolderName,
                             final String arguments,
                             final AppLogger theLogger,
                             final IO io,
                             final StartMenuShortcuts startMenuShortcuts,
                             final String iconPath, final boolean isMATLAB){
        this.shortcutName = shortcutName;
        this.applicationFolderName = applicationFolderName;
        this.arguments = arguments;
        this.theLogger = theLogger;
        this.io = io;
        this.startMenuShortcuts = startMenuShortcuts;
        this.iconPath = iconPath;
        this.isMATLAB = isMATLAB;
    }

    public void processFile(final File file, final File destination, final InstallFlowControlHandler ui)
        throws IOException, InterruptedException {

        theLogger.logMsg("Creating Start Menu shortcut: " + shortcutName);
        theLogger.debugMsg("target: " + file.getAbsolutePath() + "; location: " + applicationFolderName + " ;shortcut name: " + shortcutName);
        startMenuShortcuts.createShortcutInStartMenuFolder(file, shortcutName, applicationFolderName, arguments,iconPath, isMATLAB);
    }

    public void undoProcessFile(final File file, final File destination, final InstallFlowControlHandler ui)
        throws IOException, InterruptedException {
        // Undo ignores destination; only the shortcut name, the folder name and the file's
        // absolute path decide what gets deleted.
        deleteStartMenuShortcut(shortcutName, applicationFolderName, file);
    }

    private void deleteStartMenuShortcut(final String shortcutName,
            final String applicationFolderName, final File file) throws IOException {
        final File startMenuFolder = startMenuShortcuts.getStartMenuFolder();
        
        final File applicationFolder = new File(startMenuFolder, applicationFolderName);
        
        final File shortcutFile = new File(applicationFolder, shortcutName);
        
        // A null target means there is no shortcut to match, so nothing is deleted.
        final String targetPath = startMenuShortcuts.getShortcutTargetPath(shortcutFile);
        theLogger.logMsg("Found Start Menu shortcut target path: " + targetPath);
        if (targetPath != null) {
            // The comparison ignores case; for example, C:\App\bin\app.exe and c:\app\BIN\app.exe
            // count as the same target. A shortcut that points anywhere else is left in place.
            if (file.getAbsolutePath().equalsIgnoreCase(targetPath)) {
                theLogger.logMsg("Deleting start menu shortcut");
                shortcutFile.delete();
                theLogger.logMsg("deleted target: " + file.getAbsolutePath() + "; location: " + applicationFolder.getAbsolutePath());
                // No folder cleanup runs when the application folder is the Start Menu folder
                // itself; otherwise IO is given the application folder together with the Start
                // Menu folder.
                if (!startMenuFolder.equals(applicationFolder)) {
                    io.recursivelyDeleteFileAndParents(applicationFolder, startMenuFolder);
                }
            }
        }
    }

    /**
     * Accepts regular files and rejects directories.
     */
    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.fileFileFilter();
    }
}
