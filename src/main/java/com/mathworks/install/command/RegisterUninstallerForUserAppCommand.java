/*
 * Provides uninstall registry values for an application whose location is fixed when the command
 * is built, not taken from the install root. The subkey is the Windows Uninstall path plus the app
 * name alone, and the display name is also the app name. The publisher comes from the caller,
 * while the help link and about URL are constant. The installRoot parameter of the location
 * getters is ignored, so these values stay the same whatever root the install runs with.
 */
package com.mathworks.install.command;

import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;

final class RegisterUninstallerForUserAppCommand extends AbstractRegisterUninstaller {
    
    private static final String UNINSTALL_VERSION_SUB_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    
    private final String appName;
    private final String publisherName;
    private final String applicationVersion;
    private final String iconFilePath;
    private final String uninstallExePath;
    private final String installLocation;
    private final String comments;
    
    public RegisterUninstallerForUserAppCommand(final Registry registry, 
                                                final String appName, 
                                                final String publisherName, 
                                                final String applicationVersion, 
                                                final String iconFilePath, 
                                                final String uninstallExePath, 
                                                final String installLocation, 
                                                final String comments,
                                                final AppLogger appLogger) {
        super(registry, appLogger);
        this.appName = appName;
        this.publisherName = publisherName;
        this.applicationVersion = applicationVersion;
        this.iconFilePath = iconFilePath;
        this.uninstallExePath = uninstallExePath;
        this.installLocation = installLocation;
        this.comments = comments;
    }

    @Override
    String getUninstallVersionSubKey()
    {
        // For example, appName "Tool" gives ...\Uninstall\Tool; since no version is part of the
        // key, two entries with the same name map to the same subkey.
        return UNINSTALL_VERSION_SUB_KEY + appName;
    }
    
    @Override
    String getUninstallString(final File installRoot)
    {
        // The uninstaller path is resolved against the stored installLocation and not against the
        // installRoot argument.
        File installLocationDirectory = new File(installLocation);
        final File uninstallExeAbsolutePath = getAbsoluteFile(installLocationDirectory, getPathToUninstallExe());
        // installLocation is appended as given and not made absolute, so a relative location stays
        // relative in the argument while the executable path is absolute.
        return uninstallExeAbsolutePath.getAbsolutePath() + ' ' + installLocation;
    }

    @Override
    String getInstallLocation(final File installRoot)
    {
        return installLocation;
    }
    
    @Override
    String getHelpLink() {
        return "";
    }

    @Override
    String getPublisher() {
        return publisherName;
    }

    @Override
    String getURLInfoAbout() {
        return "";
    }

    @Override
    String getDisplayVersion() {
        return applicationVersion;
    }

    @Override
    String getPathToIconFile() {
        return iconFilePath;
    }

    @Override
    String getPathToUninstallExe() {
        return uninstallExePath;
    }

    @Override
    String getDisplayName() {
        return appName;
    }

    @Override
    String getComments() {
        return comments;
    }

}
