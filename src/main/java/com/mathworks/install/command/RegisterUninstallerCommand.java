/*
 * Provides the values for an uninstall registry entry to AbstractRegisterUninstaller, which
 * receives the registry and logger. The subkey joins the Windows Uninstall path with the app name
 * and release. The uninstall string and install location come from the install root passed in at
 * run time. Publisher, help link and about URL are fixed constants, and the other values are
 * returned as the constructor received them.
 */
package com.mathworks.install.command;

import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;

final class RegisterUninstallerCommand extends AbstractRegisterUninstaller {

    private static final String URLINFO_ABOUT_VALUE = "www.mathworks.com";
    private static final String PUBLISHER_VALUE = "The MathWorks, Inc.";
    private static final String HELP_LINK_VALUE = "www.mathworks.com/support";
    private static final String UNINSTALL_VERSION_SUB_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    
    private final String appName;
    private final String appVersion;
    private final String appRelease;
    private final String displayName;
    private final String pathToUninstallExe;
    private final String pathToIconFile;
    private final String comments;
    RegisterUninstallerCommand(final Registry registry,
                               final String appName,
                               final String appVersion,
                               final String appRelease,
                               final String displayName,
                               final String pathToUninstallExe,
                               final String pathToIconFile,
                               final String comments,
                               final AppLogger appLogger) {
        super(registry, appLogger);
        this.appName = appName;
        this.appVersion = appVersion;
        this.appRelease = appRelease;
        this.displayName = displayName;
        this.pathToUninstallExe = pathToUninstallExe;
        this.pathToIconFile = pathToIconFile;
        this.comments = comments;
    }
    
    @Override
    protected String getUninstallVersionSubKey()
    {
        // The char ' ' concatenates as a space; for example, appName "App" with appRelease "R1"
        // gives ...\Uninstall\App R1, so each release gets its own key.
        return UNINSTALL_VERSION_SUB_KEY + appName + ' ' + appRelease;
    }
    
    @Override
    String getUninstallString(final File installRoot)
    {
        final File absoluteUninstallExe = getAbsoluteFile(installRoot, getPathToUninstallExe());
        return absoluteUninstallExe.getAbsolutePath() + ' ' + installRoot.getAbsolutePath();
    }

    @Override
    String getInstallLocation(final File installRoot)
    {
        // Always the install root passed in, unlike the user-app variant, which ignores it.
        return installRoot.getAbsolutePath();
    }
    
    @Override
    protected String getHelpLink() {
        return HELP_LINK_VALUE;
    }

    @Override
    protected String getPublisher() {
        return PUBLISHER_VALUE;
    }

    @Override
    protected String getURLInfoAbout() {
        return URLINFO_ABOUT_VALUE;
    }

    @Override
    protected String getDisplayVersion() {
        // appVersion is used as the display version, while appRelease appears only in the subkey.
        return appVersion;
    }

    @Override
    protected String getPathToIconFile() {
        return pathToIconFile;
    }

    @Override
    protected String getPathToUninstallExe() {
        return pathToUninstallExe;
    }

    @Override
    protected String getDisplayName() {
        return displayName;
    }

    @Override
    String getComments() {
        return comments;
    }
}
