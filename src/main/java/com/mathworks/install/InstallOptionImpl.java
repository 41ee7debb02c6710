/*
 * Option whose context, selection and type are kept by AbstractInstallOption and which contributes
 * no commands: getCommands ignores both factories and returns one shared empty array.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;

public final class InstallOptionImpl extends AbstractInstallOption {

    private static final Command[] NO_COMMANDS = new Command[0];

    public InstallOptionImpl(final String context, final boolean selected, final InstallOptionType type) {
        super(context, selected, type);
    }

    @Override
    public Command[] getCommands(final CommandFactory factory, ServiceFactory serviceFactory) {
        return NO_COMMANDS;
    }
}
