/*
 * Default implementation that ignores the properties and always returns an empty command array
 * rather than null.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;

import java.util.Properties;

final class ApplicationSpecificCommandAdapter implements ApplicationSpecificCommand{
    public Command[] getApplicationSpecificCommands(Properties installerProperties) {
        return new Command[0];
    }
}
