/*
 * Declares an install step for an architecture and destination. execute applies the step and undo
 * takes it back; both take the same arguments and may be interrupted.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

public interface Command {
    void execute(String arch, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;

    void undo(String arch, File destination, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException;
}
