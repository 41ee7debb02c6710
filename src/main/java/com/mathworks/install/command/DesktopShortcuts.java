package com.mathworks.install.command;

import java.io.File;

public interface DesktopShortcuts {
    File getDesktopFolder();

    void createShortcutOnDesktop(File iconicFile, String shortcutName, String release, String comments, boolean bMATLAB);

    String getShortcutTargetPath(File file);
}
