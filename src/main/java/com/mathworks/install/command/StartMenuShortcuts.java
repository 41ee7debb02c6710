/*
 * Abstracts the platform Start Menu: finding its folder, reading a shortcut file's target path,
 * and creating a shortcut with a name, folder, arguments, icon and flag.
 */
package com.mathworks.install.command;

import java.io.File;

public interface StartMenuShortcuts {

    public abstract File getStartMenuFolder();

    public abstract String getShortcutTargetPath(final File shortcutFile);

    abstract void createShortcutInStartMenuFolder(File file, String shortcutName,
            String applicationFolderName, String arguments, String iconPath, final boolean isMATLAB);

}
