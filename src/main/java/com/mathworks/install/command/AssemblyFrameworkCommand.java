/*
 * Runs a group of child commands only when DotNetFramework reports the assembly framework as
 * available. When it is not, a preset message goes to a CommandErrorHandler instead. Undo is not
 * gated and undoes every child.
 */
package com.mathworks.install.command;

import com.mathworks.install.CommandErrorHandler;
import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

final class AssemblyFrameworkCommand implements Command {
    private final DotNetFramework dotNetFramework;
    private final String errMsg;
    private CommandErrorHandler commandErrorHandler;
    private final Command[] commands;

    AssemblyFrameworkCommand(DotNetFramework dotNetFramework, String errMsg, CommandErrorHandler commandErrorHandler,
            Command... commands) {
        this.dotNetFramework = dotNetFramework;
        this.errMsg = errMsg;
        this.commandErrorHandler = commandErrorHandler;
        // The varargs array is cloned, so later changes to the caller's array do not change which
        // commands run.
        this.commands = commands.clone();
    }

    public void execute(String workingDir, File installRootDir,
            InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        // Availability is checked once, before any child runs. The children then run in the given
        // order, and an exception from one stops the rest.
        if (dotNetFramework.isAssemblyFrameworkAvailable()) {
            for (final Command command : commands) {
                command.execute(workingDir, installRootDir, flowControlHandler);
            }
        } else {
            commandErrorHandler.handleError(errMsg, flowControlHandler);
        }
    }

    public void undo(String workingDir, File installRootDir, InstallFlowControlHandler flowControlHandler) throws IOException,
            InterruptedException {
        // Undo runs in the same forward order as execute, even when execute ran nothing because
        // the framework was missing.
        for (final Command command : commands) {
            command.undo(workingDir, installRootDir, flowControlHandler);
        }
        
    }
}
