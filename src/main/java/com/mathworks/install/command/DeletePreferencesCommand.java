package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * Command that changes nothing on execute and removes the current release's preferences
 * subdirectory on undo.
 */
final class DeletePreferencesCommand implements Command {
    private final IO fileIO;
    private final AppLogger logger;

    DeletePreferencesCommand(IO fileIO, AppLogger logger) {
        this.fileIO = fileIO;
        this.logger = logger;
    }

    /**
     * Does nothing; the preferences are only removed on undo.
     */
    public void execute(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException,
            InterruptedException {
    }

    /**
     * Deletes the Preferences directory of the current release.
     */
    public void undo(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException,
            InterruptedException {
        File preferencesDir;
        // 260 is only the starting capacity; StringBuffer grows, so longer paths are not cut off.
        StringBuffer preferencesPath = new StringBuffer(260);
        getPreferencesFilePath(preferencesPath);
        // Only the subdirectory named by RELEASE is removed, not the whole preferences directory.
        // Other releases' preferences stay.
        preferencesDir = new File(preferencesPath.toString(), InstutilResourceKeys.RELEASE.getString());
        String preferenceAbsPath = preferencesDir.getAbsolutePath();
        logger.logMsg("Deleting Preferences directory: " + preferenceAbsPath);
        // There is no existence check here, unlike the marker command. A missing directory is left
        // to deleteDirectory.
        fileIO.deleteDirectory(new File(preferenceAbsPath));
    }

    /**
     * Given a buffer, gives it the full path to the MATLAB preference directory.
     */
    private native void getPreferencesFilePath(StringBuffer preferencesPath);
}
