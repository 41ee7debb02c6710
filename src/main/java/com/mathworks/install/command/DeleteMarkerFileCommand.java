/*
 * Removes a marker file when an install step is undone. Running the command forward does nothing.
 * On undo it looks for previewDir/MARKERFILE_PATH/MARKERFILE_NAME, where both parts are resource
 * strings, and deletes the file through the injected IO.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class DeleteMarkerFileCommand implements Command {
    private final IO fileIO;
    private final AppLogger logger;

    public DeleteMarkerFileCommand(IO fileIO, AppLogger logger) {
        this.fileIO = fileIO;
        this.logger = logger;
    }

    /**
     * The marker is only acted on during undo, so the forward step has no work to do.
     */
    @Override
    public void execute(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) {

    }

    @Override
    public void undo(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        File marker;
        StringBuilder markerDirPath = new StringBuilder();
        markerDirPath.append(previewDir.toString());
        markerDirPath.append(File.separator);
        markerDirPath.append(InstutilResourceKeys.MARKERFILE_PATH.getString());
        marker = new File(markerDirPath.toString(), InstutilResourceKeys.MARKERFILE_NAME.getString());
        // If the marker is absent, undo does nothing and raises no error, so running undo twice is
        // harmless.
        if (marker.exists()) {
            String markerAbsPath = marker.getAbsolutePath();
            logger.logMsg("Deleting Marker File: " + markerAbsPath);
            fileIO.deleteFile(new File(markerAbsPath));
        }
    }
}
