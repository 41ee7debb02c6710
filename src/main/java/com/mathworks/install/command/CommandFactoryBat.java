/*
 * Command factory that CommandModule selects whenever the bundle's bat property is true; this
 * check comes before any platform check. It keeps the behaviour of
 * AbstractNonWindowsCommandFactory, except for three cases. The license-manager service, symbolic
 * links and application-specific extras become no-op commands.
 */
package com.mathworks.install.command;

import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;

import java.util.Properties;

final class CommandFactoryBat extends AbstractNonWindowsCommandFactory {

    CommandFactoryBat(FilePermissions filePermissions, Machine machine, IO io, AppLogger applogger, ApplicationSpecificCommand applicationSpecificCommand) {
        super(filePermissions, machine, io, applogger, applicationSpecificCommand);
    }
    
    @Override
    public Command createInstallLicenseManagerServiceCommand(InstallOption installOption, Service licenseManagerServiceDesc) {
        return new NoOpCommand();
    }
    
    @Override
    public Command createSymbolicLinkCommand(InstallOption installOption, String symlinkRelativePath) {
        return new NoOpCommand();
    }
    
    @Override
    public Command[] getAdditionalApplicationSpecificCommands(Properties properties) {
        // A one-element array rather than an empty one, so callers get exactly one command to run.
        return new Command[]{new NoOpCommand()};
    }
}
