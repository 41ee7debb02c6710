/*
 * Declares how an installer obtains its platform-specific install steps. Each step is returned as
 * a Command whose execute and undo are later called with a working directory, an install root and
 * a flow-control handler. CommandModule picks the implementation: CommandFactoryBat when the
 * bundle's bat property is true. Otherwise it picks CommandFactoryWindows,
 * NonWindowsCommandFactoryMac or NonWindowsCommandFactoryLinux according to the platform.
 */
package com.mathworks.install.command;

import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallOption;
import com.mathworks.install.RegisterAppPath;
import com.mathworks.install.service.Service;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Properties;

public interface CommandFactory {
	/**
	 * The Windows implementation delegates to the paths variant with a new empty path list.
	 */
	Command createRegisterDllsCommand(String workingDir, String... dlls);
	Command createRegisterDllsWithPathsCommand(String workingDir, List<String> paths, String... dlls);
    Command createRegister32BitDllsCommand(String workingDir, String... dlls);
    /**
     * Takes no working directory; on Windows the directory comes from SystemDirectoryResolver,
     * which returns the native system directory.
     */
    Command createRegisterSystemDllsCommand(String... dlls);
    Command createRemoveServicesCommand(Service... serviceDescriptors);
    Command createStopServicesCommand(Service... serviceDescriptors);
    Command createInstallServicesCommand(Service... serviceDescriptors);
    Command createRegisterAssemblyFilesCommand(String workingDir, String groupName, String... files);
    Command createInstallAssemblyFilesCommand(String workingDir, String... files);
    Command createRegisterAssemblyFolderCommand(String workingDir, String folder);
    /**
     * On Windows the returned command runs the given commands only when the assembly framework is
     * available, and otherwise reports errMsg through the handler.
     */
    Command createAssemblyFrameworkCommand(String errMsg, CommandErrorHandler commandErrorHandler, Command... commands);
    Command createRegisterUninstallerCommand(String displayName, String uninstallerName, String version, String publisher,
            String contact, String installRootDir, String iconPath);
    Command createRegisterApplicationCommand(RegisterAppPath appInfo);
    Command createOLEAutomationCommand(String workingDir, String regFilePath, String provDllRelativePath);
    Command createInsertPathIntoSystemPathCommand(String workingDir, String pathToInsert);
    Command createInstallFilesToSystemDirectoryCommand(String workingDir, String... files);
    Command createCopyFilesToSystemDirectoryCommand(String workingDir, String... files);
    /**
     * Takes a filter instead of a list of names. On Windows the filter goes to the FileCopier, and
     * destination goes to an InstallationRootDirectoryResolver.
     */
    Command createCopyFilesToInstallationCommand(String workingDir, String destination, FilenameFilter filenameFilter);
    Command createCopyFileToDirectoryCommand(File sourceFile, String destination, final String destFileName);
    /**
     * On Windows, programName is the single file processed from targetDir, and shortcutName gets
     * .lnk appended.
     */
    Command createDesktopShortcutCommand(String targetDir, String programName,
            String shortcutName, String shortcutDescription, String arguments,
            boolean addSymbolicLink);    
    /**
     * The Windows implementation names these parameters differently. It treats the second string
     * as the program file name and passes the final boolean to the shortcut creator as
     * addSymbolicLink.
     */
    Command createStartMenuShortcutCommand(
            String workingDir,
            String filesInstalled,
            String name, 
            String description,  
            String arguments,
            String iconPathUnderRootDir,
            boolean isStartMenuFolder);
    /**
     * On Windows the int array is handed to native code, to register on execute and to unregister
     * on undo.
     */
    Command createFileAssociationsCommand(final int[] AssociationCode);
    Command createWriteLicenseFileCommand(
            InstallOption installOption);

    Command createInstallLicenseManagerServiceCommand(
        InstallOption installOption, 
        Service licenseManagerServiceDesc);

    Command createSymbolicLinkCommand(
        InstallOption installOption, 
        String symlinkRelativePath);

    Command createDeletePreferencesCommand(
        InstallOption installOption);

    Command createWriteInstallConfigurationCommand(
        InstallConfigurationPersistence persistence,
        InstallConfiguration installConfiguration);

    Command createWriteInstallConfigurationCommandToLocation(
        InstallConfigurationPersistence persistence,
        InstallConfiguration installConfiguration, File location);

    Command createGenerateClasspathCommand();
    
    Command createSharedDocCommand();
    
    Command createDeleteMarkerFileCommand();
    
    Command createRegisterUninstallerForUserAppCommand(String displayName, String uninstallerName, String version, String publisher,
            String contact, String installRootDir, String iconPath);
    
    /**
     * Returns extra commands built from the properties; the bat factory returns a single no-op
     * command.
     */
    Command[] getAdditionalApplicationSpecificCommands(Properties properties);
}
