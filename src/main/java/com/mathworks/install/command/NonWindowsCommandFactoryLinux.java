/*
 * Supplies the Linux versions of two commands on top of the shared non-Windows factory. Installing
 * the license manager service does nothing here, while symbolic links are made by a Linux-specific
 * command built from the stored IO and logger.
 */
package com.mathworks.install.command;

import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;

final class NonWindowsCommandFactoryLinux extends AbstractNonWindowsCommandFactory {
    private final IO io;
    private AppLogger appLogger;

    NonWindowsCommandFactoryLinux(final FilePermissions fp, final Machine machine, final IO io, final AppLogger appLogger, final ApplicationSpecificCommand asc) {
        super(fp, machine, io, appLogger, asc);
        this.io = io;
        this.appLogger = appLogger;
    }
    
    
    @Override
    public Command createInstallLicenseManagerServiceCommand(final InstallOption installOption, final Service service) {
        // Returns a new command whose execute and undo both do nothing, so callers can still run
        // and undo it like any other command.
        return new NoOpCommand();
    }
    
    @Override
    public Command createSymbolicLinkCommand(final InstallOption option, final String symbolicLinkLocation) {
        return new LinuxSymbolicLinkCommand(io, symbolicLinkLocation, option, appLogger);
    }
}
