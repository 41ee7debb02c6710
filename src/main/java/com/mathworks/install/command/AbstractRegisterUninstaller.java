/*
 * Records an uninstaller under HKEY_LOCAL_MACHINE by writing one registry value per attribute into
 * the subkey named by getUninstallVersionSubKey. Subclasses supply every value through the
 * abstract getters. Execute logs and writes the values in a fixed order. Undo deletes the subkey
 * only when its InstallLocation value equals the install directory's absolute path.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

abstract class AbstractRegisterUninstaller implements Command
{
    /**
     * Registry value names written under the uninstall subkey. INSTALL_LOCATION_NAME is also the
     * value that undo compares before deleting.
     */
    private static final String INSTALL_LOCATION_NAME = "InstallLocation";
    private static final String UNINSTALL_STRING_NAME = "UninstallString";
    private static final String DISPLAY_NAME_NAME = "DisplayName";
    private static final String DISPLAY_VERSION_NAME = "DisplayVersion";
    private static final String URLINFO_ABOUT_NAME = "URLInfoAbout";
    private static final String DISPLAY_ICON_NAME = "DisplayIcon";
    private static final String PUBLISHER_NAME = "Publisher";
    private static final String HELP_LINK_NAME = "HelpLink";
    private static final String COMMENTS_NAME = "Comments";
    private final Registry registry;
    private final AppLogger appLogger;
    
    AbstractRegisterUninstaller(final Registry registry, final AppLogger appLogger)
    {
        this.registry = registry;
        this.appLogger = appLogger;
    }
    
    @Override
    public void execute(final String arch, final File installDir, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException
    {
        this.appLogger.logMsg("Registering Uninstaller");
        this.setDisplayName();
        this.setUninstallString(installDir);
        this.setDisplayIcon(installDir);
        this.setInstallLocation(installDir);
        this.setDisplayVersion();
        this.setURLInfoAbout();
        this.setPublisher();
        this.setHelpLink();
        this.setComments();
    }
    
    @Override
    public void undo(final String arch, final File installDir, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException
    {
        this.appLogger.logMsg("Unregistering Uninstaller");
        this.appLogger.logMsg("removing registry key HKEY_LOCAL_MACHINE\\" + this.getUninstallVersionSubKey());
        // The key stays unless its InstallLocation equals installDir's absolute path. Undo
        // therefore removes it only if getInstallLocation returned exactly that string during
        // execute.
        this.registry.deleteRegKeyIfValueMatches("HKEY_LOCAL_MACHINE", this.getUninstallVersionSubKey(), INSTALL_LOCATION_NAME, installDir.getAbsolutePath());
    }
    
    /**
     * The getters are called again on every use: getUninstallVersionSubKey runs twice per value
     * written and twice in undo, so a result that changed between calls would spread the values
     * across different keys.
     */
    abstract String getUninstallVersionSubKey();
    
    abstract String getUninstallString(final File installRoot);
    
    abstract String getInstallLocation(final File installRoot);
    
    abstract String getDisplayVersion();
    
    abstract String getDisplayName();
    
    abstract String getPublisher();
    
    abstract String getURLInfoAbout();
    
    abstract String getHelpLink();
    
    abstract String getComments();
    
    abstract String getPathToIconFile();
    
    abstract String getPathToUninstallExe();
    
    /**
     * Each write is logged first and then stored under HKEY_LOCAL_MACHINE.
     */
    protected void setUninstallKeyValue(final String name, final String value)
    {
        this.appLogger.logMsg("setting registry key HKEY_LOCAL_MACHINE\\" + this.getUninstallVersionSubKey() + "\\" + name + " to " + value);
        this.registry.setRegKeyValue("HKEY_LOCAL_MACHINE", this.getUninstallVersionSubKey(), name, value);
    }
    
    private void setComments()
    {
        final String comments = this.getComments();
        // Comments, like HelpLink and URLInfoAbout, is written only when non-empty. A null getter
        // result throws NullPointerException here.
        if (!comments.equals(""))
        {
            this.setUninstallKeyValue(COMMENTS_NAME, comments);
        }
    }
    
    private void setHelpLink()
    {
        final String helpLink = this.getHelpLink();
        if (!helpLink.equals(""))
        {
            this.setUninstallKeyValue(HELP_LINK_NAME, helpLink);
        }
    }
    
    private void setPublisher()
    {
        this.setUninstallKeyValue(PUBLISHER_NAME, this.getPublisher());
    }
    
    private void setURLInfoAbout()
    {
        final String urlInfo = this.getURLInfoAbout();
        if (!urlInfo.equals(""))
        {
            this.setUninstallKeyValue(URLINFO_ABOUT_NAME, urlInfo);
        }
    }
    
    private void setDisplayIcon(final File installDir)
    {
        final String iconPathRelative = this.getPathToIconFile();
        // Subclasses build UninstallString and InstallLocation from installDir themselves, but the
        // icon path is resolved here and always stored as an absolute path.
        final File iconPath = getAbsoluteFile(installDir, iconPathRelative);
        this.setUninstallKeyValue(DISPLAY_ICON_NAME, iconPath.getAbsolutePath());
    }
    
    private void setUninstallString(final File installDir)
    {
        this.setUninstallKeyValue(UNINSTALL_STRING_NAME, this.getUninstallString(installDir));
    }
    
    /**
     * Resolves a possibly relative path against the install directory: "bin/uninstall.exe" under
     * /opt/app becomes /opt/app/bin/uninstall.exe. An absolute path is returned unchanged, and
     * installationDirectory is then ignored.
     */
    protected static File getAbsoluteFile(final File installationDirectory, final String uninstallExePathRelative)
    {
        final File relative = new File(uninstallExePathRelative);
        if (!relative.isAbsolute())
        {
            return new File(installationDirectory, uninstallExePathRelative);
        }
        return relative;
    }
    
    private void setInstallLocation(final File installDir)
    {
        this.setUninstallKeyValue(INSTALL_LOCATION_NAME, this.getInstallLocation(installDir));
    }
    
    private void setDisplayName()
    {
        this.setUninstallKeyValue(DISPLAY_NAME_NAME, this.getDisplayName());
    }
    
    private void setDisplayVersion()
    {
        this.setUninstallKeyValue(DISPLAY_VERSION_NAME, this.getDisplayVersion());
    }
}
