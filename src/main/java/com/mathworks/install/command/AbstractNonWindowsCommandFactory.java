/*
 * Command factory base in which most operations return a command that does nothing. These cover
 * DLL, service and assembly registration, uninstaller and application registration, shortcuts,
 * file associations, system path and system directory changes, and preference deletion. Only the
 * license file and install configuration commands do real work here, alongside the commands
 * inherited from AbstractCommandFactory. Most factory methods are final; the two that are not let
 * subclasses supply real commands for DLL registration with explicit paths and for uninstaller
 * registration of a user app.
 */
package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallOption;
import com.mathworks.install.RegisterAppPath;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

abstract class AbstractNonWindowsCommandFactory extends AbstractCommandFactory
{
    private final FilePermissions filePermissionsUtil;
    private final Machine machine;
    /**
     * Holds the same IO instance that the constructor also passes to the superclass's protected io
     * field.
     */
    private final IO io;
    
    @Inject
    AbstractNonWindowsCommandFactory(final FilePermissions filePermissionsUtil, final Machine machine, final IO io, final AppLogger appLogger, final ApplicationSpecificCommand applicationSpecificCommand)
    {
        super(io, appLogger, applicationSpecificCommand);
        this.filePermissionsUtil = filePermissionsUtil;
        this.machine = machine;
        this.io = io;
    }
    
    @Override
    public final Command createRegisterDllsCommand(final String installationDirectory, final String... dllCheckSums)
    {
        // All arguments are ignored, so null or empty checksum lists make no difference. Each call
        // returns a new NoOpCommand.
        return createNoOpCommand();
    }
    
    @Override
    public Command createRegisterDllsWithPathsCommand(final String pathToRegsvr32, final List<String> installPaths, final String... dllCheckSums) {
        return createNoOpCommand();
    }

    @Override
    public final Command createRegister32BitDllsCommand(final String locationOfRegsvr32, final String... dllCheckSums)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createRegisterSystemDllsCommand(final String... dllNames)
    {
        return createNoOpCommand();
    }
    
    /**
     * Removing, stopping and installing services all yield no-op commands.
     */
    @Override
    public final Command createRemoveServicesCommand(final Service... services)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createStopServicesCommand(final Service... services)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createInstallServicesCommand(final Service... services)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createRegisterAssemblyFilesCommand(final String installDirectory, final String clrVersion, final String... assemblyFiles)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createOLEAutomationCommand(final String perlPath, final String perlFile, final String arg)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createInstallAssemblyFilesCommand(final String installDirectory, final String... assemblyFiles)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createRegisterAssemblyFolderCommand(final String installDirectory, final String clrVersion)
    {
        return createNoOpCommand();
    }
    
    /**
     * The registration commands and error handler passed in are neither run nor kept; only a no-op
     * is returned.
     */
    @Override
    public final Command createAssemblyFrameworkCommand(final String clrVersion, final CommandErrorHandler errorHandler, final Command... registrationCommands)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createRegisterUninstallerCommand(final String productName, final String versionName, final String versionCode, final String productAuthor, final String productIconPathRelative, final String uninstallExePathRelative, final String location)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createRegisterApplicationCommand(final RegisterAppPath registerAppPath)
    {
        return createNoOpCommand();
    }
    
    /**
     * The action and path are ignored, so the system path is left unchanged.
     */
    @Override
    public final Command createInsertPathIntoSystemPathCommand(final String action, final String pathToInsert)
    {
        return createNoOpCommand();
    }
    
    /**
     * Installing or copying files into a system directory, or copying from one into the
     * installation, produces commands that copy nothing.
     */
    @Override
    public final Command createInstallFilesToSystemDirectoryCommand(final String systemDirectory, final String... files)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createCopyFilesToSystemDirectoryCommand(final String systemDirectory, final String... files)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createCopyFilesToInstallationCommand(final String installationDir, final String systemDirectory, final FilenameFilter filenameFilter)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createWriteLicenseFileCommand(final InstallOption installOption)
    {
        // One of the few real commands here. It receives the permission helper and Machine
        // injected into this factory.
        return new InstallLicenseFileCommand(installOption, this.filePermissionsUtil, this.machine, this.io);
    }
    
    @Override
    public final Command createDeletePreferencesCommand(final InstallOption installOption)
    {
        // Deleting preferences for the install option is a no-op.
        return createNoOpCommand();
    }
    
    @Override
    public final Command createWriteInstallConfigurationCommand(final InstallConfigurationPersistence configurationPersistence, final InstallConfiguration installConfiguration)
    {
        // Persists the configuration through the given persistence object. The ToLocation variant
        // below also passes an explicit target file.
        return new WriteInstallConfiguration(configurationPersistence, installConfiguration);
    }
    
    @Override
    public final Command createWriteInstallConfigurationCommandToLocation(final InstallConfigurationPersistence configurationPersistence, final InstallConfiguration installConfiguration, final File location)
    {
        return new WriteInstallConfigurationToLocation(configurationPersistence, installConfiguration, location);
    }
    
    /**
     * Desktop and start-menu shortcut requests are discarded, including the runMinimized flag.
     */
    @Override
    public final Command createDesktopShortcutCommand(final String commonDesktop, final String linkName, final String applicationTarget, final String target, final String path, final boolean runMinimized)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createStartMenuShortcutCommand(final String startMenuLocation, final String linkName, final String applicationTarget, final String target, final String path, final String displayName, final boolean runMinimized)
    {
        return createNoOpCommand();
    }
    
    @Override
    public final Command createFileAssociationsCommand(final int[] fileAssociations)
    {
        // The fileAssociations array is never read, so null is accepted.
        return createNoOpCommand();
    }
    
    @Override
    public Command createRegisterUninstallerForUserAppCommand(final String productName, final String versionName, final String versionCode, final String productAuthor, final String productIconPathRelative, final String uninstallExePathRelative, final String location)
    {
        return createNoOpCommand();
    }
    
    private static Command createNoOpCommand()
    {
        // A fresh NoOpCommand is made on each call rather than one shared instance.
        return new NoOpCommand();
    }
}
