/*
 * Supplies the Mac versions of two commands on top of the shared non-Windows factory. This is the
 * reverse of the Linux factory: the license manager service gets a Mac-specific command, and
 * symbolic link creation is a command that does nothing.
 */
package com.mathworks.install.command;

import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;

final class NonWindowsCommandFactoryMac extends AbstractNonWindowsCommandFactory {
    private final FilePermissions fp;
    private final IO io;

    NonWindowsCommandFactoryMac(final FilePermissions fp, final Machine machine, final IO io, final AppLogger appLogger, final ApplicationSpecificCommand asc) {
        super(fp, machine, io, appLogger, asc);
        this.fp =fp;
        this.io = io;
    }
    
    @Override
    public Command createInstallLicenseManagerServiceCommand(InstallOption installOption, final Service service) {
    	// The service argument is not passed on; only the install option, IO and file permissions
    	// reach the command.
    	return new InstallLicenseManagerServiceCommandMac(installOption, io, fp);
    }
    
    @Override
    public Command createSymbolicLinkCommand(InstallOption option, String symbolicLinkLocation) {
    	return new NoOpCommand();
    }
}
