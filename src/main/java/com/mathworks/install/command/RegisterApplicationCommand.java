/*
 * Writes one value under HKEY_LOCAL_MACHINE on execute and removes the key on undo. The subkey,
 * value name and value data all come from a RegisterAppPath, and the subkey and data are computed
 * from the absolute install root. Undo computes all three again from the root it receives, so it
 * only matches what execute wrote when it is given the same install root.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.RegisterAppPath;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

/**
 * The command to install a new application in the registry.
 */
final class RegisterApplicationCommand implements Command {

    private final Registry registry;
    private final AppLogger appLogger;
    private final RegisterAppPath registerAppPath;

    RegisterApplicationCommand(final Registry registry, final AppLogger appLogger,
                               final RegisterAppPath registerAppPath) {
        this.registry = registry;
        this.appLogger = appLogger;
        this.registerAppPath = registerAppPath;
    }

    public void execute(final String arch, final File installRoot, final InstallFlowControlHandler ui)
        throws IOException,
        InterruptedException {

        // Both the subkey and the value data depend on the install root; the value name does not.
        final String subKey = this.registerAppPath.getSubKey(installRoot.getAbsolutePath());
        final String name = this.registerAppPath.getName();
        final String keyVal = this.registerAppPath.getKeyVal(installRoot.getAbsolutePath());
        this.appLogger.logMsg("setting HKEY_LOCAL_MACHINE\\" + subKey + " to " + keyVal);
        this.registry.setRegKeyValue("HKEY_LOCAL_MACHINE", subKey, name, keyVal);
    }

    public void undo(final String arch, final File installRoot, final InstallFlowControlHandler ui) throws IOException,
                                                                                   InterruptedException {

        final String subKey = this.registerAppPath.getSubKey(installRoot.getAbsolutePath());
        final String name = this.registerAppPath.getName();
        final String keyVal = this.registerAppPath.getKeyVal(installRoot.getAbsolutePath());
        // Logged at debug level, while execute logs at the normal level.
        this.appLogger.debugMsg("removing HKEY_LOCAL_MACHINE\\" + subKey);
        // Undo passes the same subkey, name and data that execute wrote, so the registry call gets
        // the expected data along with the key to delete.
        this.registry.deleteRegKeyIfValueMatches("HKEY_LOCAL_MACHINE", subKey, name, keyVal);
    }
}
