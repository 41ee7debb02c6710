/*
 * Supplies extra install commands for an application, chosen from the installer's properties.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;

import java.util.Properties;

public interface ApplicationSpecificCommand {
    Command[] getApplicationSpecificCommands(Properties installerProperties);
}
