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

    @Override
    public void execute(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) {

    }

    @Override
    public void undo(String OSAlias, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        File marker;
        StringBuilder b = new StringBuilder();
        b.append(previewDir.toString());
        b.append(File.separator);
        b.append(InstutilResourceKeys.MARKERFILE_PATH.getString(new Object[0]));
        marker = new File(b.toString(), InstutilResourceKeys.MARKERFILE_NAME.getString(new Object[0]));
        if (marker.exists()) {
            String markerAbsPath = marker.getAbsolutePath();
            logger.logMsg("Deleting Marker File: " + markerAbsPath);
            fileIO.deleteFile(new File(markerAbsPath));
        }
    }
}
