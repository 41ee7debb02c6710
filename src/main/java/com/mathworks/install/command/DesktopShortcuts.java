/*
 * Desktop shortcut operations: finding the desktop folder, creating a shortcut and reading a
 * shortcut's target path.
 */
package com.mathworks.install.command;

import java.io.File;

public interface DesktopShortcuts {
    File getDesktopFolder();

    void createShortcutOnDesktop(File iconicFile, String shortcutName, String description, String arguments, boolean bMATLAB);

    String getShortcutTargetPath(File file);
}
