/*
 * Registers a folder under the .NET AssemblyFolders key in HKEY_LOCAL_MACHINE. Execute sets a
 * value with an empty name on the key formed from ASSEMBLY_FOLDERS_SUBKEY plus the given key name,
 * and its data is the folder's absolute path under the install root. Undo builds the same key and
 * path again and passes both to the registry's conditional delete. Both directions derive the key
 * and path in the same way, so undo needs the same install root that execute received.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class RegisterAssemblyFolderCommand implements Command {

    /**
     * Ends in a backslash so that appending keyLocation forms a child key; for example, key name
     * "Foo" gives ...\AssemblyFolders\Foo.
     */
    static final String ASSEMBLY_FOLDERS_SUBKEY = "SOFTWARE\\Microsoft\\.NETFramework\\AssemblyFolders\\";
    private final Registry registry;
    private final String keyLocation;
    private final String folderPath;
    private final AppLogger appLogger;

    RegisterAssemblyFolderCommand(final Registry registry, final String keyName, final String folderPath,
                                  final AppLogger appLogger) {
        this.registry = registry;
        this.keyLocation = keyName;
        this.folderPath = folderPath;
        this.appLogger = appLogger;
    }

    public void execute(final String arch, final File installRoot, final InstallFlowControlHandler ui) throws IOException,
                                                                                      InterruptedException {

        final String assemblyFoldersKeyName = this.getAssemblyFoldersKey();
        final String pathToSetAsDefaultKeyValue = this.getFullPathToAssemblyFolder(installRoot);
        this.appLogger.logMsg("setting HKEY_LOCAL_MACHINE\\" + assemblyFoldersKeyName + " to "
                         + pathToSetAsDefaultKeyValue);
        this.registry.setRegKeyValue("HKEY_LOCAL_MACHINE", assemblyFoldersKeyName, "", pathToSetAsDefaultKeyValue);
    }

    private String getFullPathToAssemblyFolder(final File installRoot) {
        // folderPath is resolved against the install root; for example, root C:\Prog with
        // "bin\win64" gives C:\Prog\bin\win64 on Windows.
        return new File(installRoot, this.folderPath).getAbsolutePath();
    }

    public void undo(final String arch, final File installRoot, final InstallFlowControlHandler ui)
        throws IOException,
        InterruptedException {
        final String assemblyFoldersKey = this.getAssemblyFoldersKey();
        final String pathUsedAsDefaultKeyValue = this.getFullPathToAssemblyFolder(installRoot);
        this.appLogger.debugMsg("deleting HKEY_LOCAL_MACHINE\\" + assemblyFoldersKey);
        this.registry.deleteRegKeyIfValueMatches("HKEY_LOCAL_MACHINE", assemblyFoldersKey, "",
                                                 pathUsedAsDefaultKeyValue);
    }

    private String getAssemblyFoldersKey() {
        return ASSEMBLY_FOLDERS_SUBKEY + this.keyLocation;
    }

}
