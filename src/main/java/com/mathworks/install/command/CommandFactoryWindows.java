/*
 * Builds Windows install commands. Each method wraps a FileProcessor, a service processor or a
 * dedicated command around the injected helpers and returns it without running it. File-based
 * steps share one shape: a processor is built and handed to ProcessFilesCommand with a working
 * directory and file names. System, start-menu and desktop folder lookups, shortcut creation and
 * file associations go through native methods. These are reached by the private inner classes,
 * which are non-static so they can call the instance native methods.
 */
package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.RegisterAppPath;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

final class CommandFactoryWindows extends AbstractCommandFactory {
    /**
     * Passed, together with executorService, to every DllRegisterer this factory builds.
     */
    private final ProcessExecutor processExecutor;
    private final ExecutorService executorService;
    private final IO io;
    private final Registry registry;
    /**
     * Shared by the assembly file processors and AssemblyFrameworkCommand; CommandModule binds it
     * as a singleton.
     */
    private final DotNetFramework dotNetFramework;
    private final AppLogger appLogger;
    private final FilePermissions filePermissions;
    private final Machine machine;
    /**
     * Used only to build InsertPathIntoSystemPathCommand.
     */
    private Platform platform;

    @Inject
    CommandFactoryWindows(final ProcessExecutor processExecutor, final ExecutorService executorService,
            final IO io, final Registry registry,
            final DotNetFramework dotNetFramework, final AppLogger appLogger, FilePermissions filePermissions,
            final Machine machine, final Platform platform, ApplicationSpecificCommand applicationSpecificCommand) {
        // The superclass receives io, appLogger and applicationSpecificCommand; the remaining
        // dependencies are held only by this class.
        super(io, appLogger, applicationSpecificCommand);
        this.processExecutor = processExecutor;
        this.executorService = executorService;
        this.io = io;
        this.registry = registry;
        this.dotNetFramework = dotNetFramework;
        this.appLogger = appLogger;
        this.filePermissions = filePermissions;
        this.machine = machine;
        this.platform = platform;
    }

    public Command createRegisterDllsCommand(String workingDir, String... dlls) {
        // A fresh empty list for each command, so no extra paths are supplied and no list is
        // shared between commands.
        final List<String> paths = new ArrayList<String>();
        return createRegisterDllsWithPathsCommand(workingDir, paths, dlls);
    }

    public Command createRegisterDllsWithPathsCommand(String workingDir, List<String> paths, String... dlls) {
        // Each call builds its own DllRegisterer and provider; the provider asks native code for
        // the system directory every time getSystemDirectory is called.
        final DllRegisterer fileProcessor = new DllRegisterer(processExecutor,
                executorService, new MySystemDirectoryProvider(),
                appLogger, paths);
        return new ProcessFilesCommand(fileProcessor, workingDir, dlls);
    }

    /**
     * Native; MySystemDirectoryProvider and SystemDirectoryResolver wrap its returned path in a
     * new File.
     */
    private native String nativeGetSystemDirectory();

    /**
     * Same as createRegisterDllsWithPathsCommand with an empty list, except that the registerer's
     * provider returns the 32-bit system directory.
     */
    public Command createRegister32BitDllsCommand(String workingDir, String... dlls) {
        final List<String> paths = new ArrayList<String>();
        final DllRegisterer fileProcessor = new DllRegisterer(processExecutor,
                executorService, new MySystem32BitDirectoryProvider(),
                appLogger, paths);
        return new ProcessFilesCommand(fileProcessor, workingDir, dlls);
    }

    private native String nativeGet32BitSystemDirectory();

    public Command createRegisterSystemDllsCommand(String... dlls) {
        final List<String> paths = new ArrayList<String>();
        final DllRegisterer fileProcessor = new DllRegisterer(processExecutor,
                executorService, new MySystemDirectoryProvider(),
                appLogger, paths);

        // This ProcessFilesCommand constructor takes a DirectoryResolver in place of a
        // working-directory string, so the directory comes from SystemDirectoryResolver.
        return new ProcessFilesCommand(new SystemDirectoryResolver(),
                fileProcessor, dlls);
    }

    public Command createRemoveServicesCommand(Service... services) {
        // Each service command gets a new processor; the Service varargs array is passed on as
        // given.
        return new ProcessServicesCommand(new RemoveServiceProcessor(), services);
    }

    public Command createStopServicesCommand(Service... services) {
        return new ProcessServicesCommand(new StopServiceProcessor(), services);
    }

    public Command createInstallServicesCommand(Service... services) {
        return new ProcessServicesCommand(new InstallServiceProcessor(), services);
    }

    public Command createRegisterAssemblyFilesCommand(String workingDir, String groupName,
            String... files) {
        final FileProcessor fileProcessor = new AssemblyFileRegisterer(dotNetFramework,
                groupName, appLogger);
        return new ProcessFilesCommand(fileProcessor, workingDir, files);
    }

    public Command createInstallAssemblyFilesCommand(String workingDir, String... files) {
        // workingDir is used twice: as the ProcessFilesCommand working directory and as the
        // gacInstallerDir that AssemblyFileInstaller resolves against the install root.
        final FileProcessor fileProcessor = new AssemblyFileInstaller(dotNetFramework, workingDir,
                appLogger);
        return new ProcessFilesCommand(fileProcessor, workingDir, files);
    }

    public Command createRegisterAssemblyFolderCommand(String workingDir, String folder) {
        return new RegisterAssemblyFolderCommand(registry, workingDir, folder, appLogger);
    }

    public Command createAssemblyFrameworkCommand(String errMsg,
            CommandErrorHandler commandErrorHandler, Command... commands) {
        // All framework commands from this factory share the same DotNetFramework instance used by
        // the assembly processors.
        return new AssemblyFrameworkCommand(dotNetFramework, errMsg, commandErrorHandler, commands);
    }

    public Command createRegisterUninstallerCommand(String displayName,
            String uninstallerName, String version, String publisher,
            String contact, String installRootDir,
            String iconPath) {
        return new RegisterUninstallerCommand(registry, displayName,
                uninstallerName, version, publisher, contact, installRootDir,
                iconPath, appLogger);
    }

    public Command createRegisterApplicationCommand(RegisterAppPath appPath) {
        return new RegisterApplicationCommand(registry, appLogger, appPath);
    }

    public Command createOLEAutomationCommand(String workingDir,
            String regFilePath, String provDllRelativePath) {
        return new OLERegisterCommand(workingDir, regFilePath, provDllRelativePath, appLogger);
    }

    public Command createInsertPathIntoSystemPathCommand(String workingDir,
            String pathToInsert) {
        // platform reaches only this command.
        return new InsertPathIntoSystemPathCommand(workingDir, pathToInsert,
                registry, appLogger, platform);
    }

    public Command createInstallFilesToSystemDirectoryCommand(String workingDir,
            String... files) {
        final FileProcessor fileProcessor = new SystemFileInstaller(appLogger);
        // SystemFileInstaller is given only the logger; this factory passes it no directory
        // resolver.
        return new ProcessFilesCommand(fileProcessor, workingDir, files);
    }

    public Command createCopyFilesToSystemDirectoryCommand(String workingDir,
            String... files) {
        // FileCopier gets SystemDirectoryResolver, which returns the native system directory
        // whatever install root it is given.
        final FileProcessor fileProcessor = new FileCopier(io,
                new SystemDirectoryResolver(), appLogger);
        return new ProcessFilesCommand(fileProcessor, workingDir, files);
    }

    public Command createCopyFilesToInstallationCommand(String workingDir,
                                                        String destination, FilenameFilter filenameFilter) {
        final FileProcessor fileProcessor = new FileCopier(io, new InstallationRootDirectoryResolver(destination), filenameFilter, appLogger);
        // No file names are passed; the copier receives filenameFilter along with an
        // InstallationRootDirectoryResolver built from destination.
        return new ProcessFilesCommand(fileProcessor, workingDir);
    }

    public Command createFileAssociationsCommand(final int[] associationCode)
    {
        // The anonymous command captures associationCode by reference, so changes to that array
        // before execute or undo are seen. Both methods use installRootDir's absolute path.
        return new Command(){

            public void execute(final String workingDir, final File installRootDir, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
                doFileAssociation(installRootDir.getAbsolutePath(), associationCode);
            }

            public void undo(final String workingDir, final File installRootDir, final InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
                undoFileAssociation(installRootDir.getAbsolutePath(), associationCode);
            }
        };
    }

    public Command createWriteLicenseFileCommand(
            InstallOption installOption) {
        return new InstallLicenseFileCommand(installOption, filePermissions, machine, io);
    }

    public Command createInstallLicenseManagerServiceCommand(
            InstallOption installOption, Service licenseManagerServiceDesc) {
        
        // The single service is wrapped in a one-element array; InstallServiceProcessorWindows
        // receives installOption, unlike the plain InstallServiceProcessor.
        return new ProcessServicesCommand(new InstallServiceProcessorWindows(installOption),
                new Service[]{ licenseManagerServiceDesc });
    }

    public Command createSymbolicLinkCommand(
        InstallOption installOption,
        String symlinkRelativePath) {
    
        return new NoOpCommand();
    }

    public Command createDeletePreferencesCommand(
            InstallOption installOption) {
        return new DeletePreferencesCommand(io, appLogger);
    }

    public Command createWriteInstallConfigurationCommand(
        InstallConfigurationPersistence persistence,
        InstallConfiguration installConfiguration) {
        
        return new WriteInstallConfiguration(persistence, installConfiguration);
    }

    @Override
    public final Command createWriteInstallConfigurationCommandToLocation(InstallConfigurationPersistence persistence, InstallConfiguration installConfiguration, File location) {
        return new WriteInstallConfigurationToLocation(persistence, installConfiguration, location);
    }

    @Override
    public Command createRegisterUninstallerForUserAppCommand(String displayName,
            String uninstallerName, String version, String publisher,
            String contact, String installRootDir,
            String iconPath) {
        // Takes the same arguments as createRegisterUninstallerCommand but builds a
        // RegisterUninstallerForUserAppCommand.
        return new RegisterUninstallerForUserAppCommand(registry, displayName,
                uninstallerName, version, publisher, contact, installRootDir,
                iconPath, appLogger);

    }
    
    private class MySystemDirectoryProvider implements SystemDirectoryProvider {
        public File getSystemDirectory() {
            // Calls native code on each request, so the directory is never cached.
            return new File(nativeGetSystemDirectory());
        }
    }

    private class MySystem32BitDirectoryProvider implements SystemDirectoryProvider {
        public File getSystemDirectory() {
            // Same as MySystemDirectoryProvider but backed by the 32-bit native lookup.
            return new File(nativeGet32BitSystemDirectory());
        }
    }

    private class SystemDirectoryResolver implements DirectoryResolver {
        /**
         * The result does not depend on installRootDir; it is always the native system directory.
         */
        public File resolveDirectory(File installRootDir) {
            return new File(nativeGetSystemDirectory());
        }
    }

    public Command createDesktopShortcutCommand(String targetDir, String programName, String shortcutName, String shortcutDescription, String arguments, boolean addSymbolicLink) {
        // shortcutName is replaced by its .lnk file name before use, e.g. MyApp becomes MyApp.lnk.
        shortcutName = getShortcutFileName(shortcutName);
        // A new MyDesktopShortcuts adapter connects the creator to the native calls; programName
        // is the only file name ProcessFilesCommand gets, resolved from targetDir.
        FileProcessor fileProcessor = new DesktopShortcutCreator(shortcutName, shortcutDescription, appLogger, new MyDesktopShortcuts(), arguments, addSymbolicLink);
        return new ProcessFilesCommand(fileProcessor, targetDir, programName);
    }

    public Command createStartMenuShortcutCommand(String targetDir, String programName, String shortcutName, String shortcutDescription, String arguments, String iconPath, boolean addSymbolicLink) {
        shortcutName = getShortcutFileName(shortcutName);
        // Unlike the desktop creator, this one also receives io and iconPath, and takes arguments
        // before the logger.
        FileProcessor fileProcessor = new StartMenuShortcutCreator(shortcutName, shortcutDescription, arguments, appLogger, io, new MyStartMenuShortcuts(), iconPath, addSymbolicLink);
        return new ProcessFilesCommand(fileProcessor, targetDir, programName);
    }

    private static String getShortcutFileName(String name) {
        // Appends unconditionally, so a name already ending in .lnk gains a second suffix: App.lnk
        // becomes App.lnk.lnk.
        return name + ".lnk";
    }

    /**
     * Native; isAdd carries the enabled flag passed in by MyStartMenuShortcuts.
     */
    private native void createStartMenuShortcut(String filePath,
            String command, String tooltip, String arguments, boolean isExe,
            String iconPathUnderRootDir, boolean isAdd);

    /**
     * Writes the folder path into fullPath instead of returning it; callers pass a new empty
     * StringBuffer and read it afterwards.
     */
    private static native void getSpecialFolderPath(String folderType, StringBuffer fullPath);

    /**
     * Native; here isExe comes before arguments, and MyDesktopShortcuts follows this order.
     */
    private native void createDesktopShortcut(String filePath,
            String command, String tooltip, boolean isExe, String arguments, boolean isAdd);

    //find out the path of the target with shortcut linkPath
    private static native String getShortcutTarget(String shortcutPath);

    /**
     * Native; doFileAssociation treats a null or empty result as success and anything else as an
     * error text.
     */
    private static native String registerFileAssociations(String matlabInstallDir, final int[] associationCode);

    /**
     * Failure shows only as a non-empty message from native code, which is logged. Nothing is
     * thrown and no alert is raised, so the command's execute returns normally.
     */
    private void doFileAssociation(String matlabInstallDir, final int[] AssociationCode) {
        appLogger.logMsg("Updating file associations at "+matlabInstallDir);
        String messageText = registerFileAssociations(matlabInstallDir, AssociationCode);
        if(messageText!=null && messageText.length()!=0){
            appLogger.logMsg("Failed to install file associations at "+matlabInstallDir+" with "+messageText);
        }
    }

    private static native String unregisterFileAssociations(String matlabInstallDir, final int[] AssociationCode);

    /**
     * Mirror of doFileAssociation for undo, with the same rule that a null or empty message means
     * success.
     */
    private void undoFileAssociation(String matlabInstallDir, final int[] AssociationCode) {
        appLogger.logMsg("Deleting file associations at "+matlabInstallDir);
        String messageText = unregisterFileAssociations(matlabInstallDir, AssociationCode);
        if(messageText!=null && messageText.length()!=0){
            appLogger.logMsg("Failed to remove file associations at "+matlabInstallDir+" with "+messageText);
        }

    }
    
    /**
     * Adapter passed to StartMenuShortcutCreator; it turns Files into absolute path strings for
     * the native methods.
     */
    private class MyStartMenuShortcuts implements StartMenuShortcuts {

        @Override
        public void createShortcutInStartMenuFolder(File targetFile,
                String shortcutName, String description, String arguments,
                String icon, boolean enabled) {
            // The executable test is a case-sensitive suffix check on the path: run.exe gives
            // true, while RUN.EXE and run.bat give false.
            boolean isExecutable = targetFile.getAbsolutePath().endsWith(".exe");
            // Argument order follows the native declaration: target path, shortcut name,
            // description, arguments, executable flag, icon, enabled.
            createStartMenuShortcut(targetFile.getAbsolutePath(), shortcutName, description, arguments, isExecutable, icon, enabled);
        }

        @Override
        public File getStartMenuFolder() {
            StringBuffer buffer = new StringBuffer();
            // The folder type string selects which special folder the native code writes into the
            // buffer.
            getSpecialFolderPath("startmenu", buffer);
            return new File(buffer.toString());
        }

        @Override
        public String getShortcutTargetPath(File shortcutFile) {
           return getShortcutTarget(shortcutFile.getAbsolutePath());
        }
    }
   
    /**
     * Adapter passed to DesktopShortcutCreator, backed by the desktop native calls.
     */
    private class MyDesktopShortcuts implements DesktopShortcuts {

        @Override
        public void createShortcutOnDesktop(File targetFile, String shortcutName, String description, String arguments, boolean enabled) {
            boolean isExecutable = targetFile.getAbsolutePath().endsWith(".exe");
            // The executable flag comes before arguments here, the reverse of the start-menu
            // native call.
            createDesktopShortcut(targetFile.getAbsolutePath(), shortcutName, description, isExecutable, arguments, enabled);
        }

        @Override
        public File getDesktopFolder() {
            StringBuffer buffer = new StringBuffer();
            // A new buffer on each call, so every lookup asks native code again.
            getSpecialFolderPath("desktop", buffer);
            return new File(buffer.toString());
        }

        @Override
        public String getShortcutTargetPath(File shortcutFile) {
           return getShortcutTarget(shortcutFile.getAbsolutePath());
        }
    }
}
