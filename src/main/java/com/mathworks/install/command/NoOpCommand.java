package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

/**
 * A command that does nothing on execute or undo.
 */
final class NoOpCommand implements Command {
	/**
	 * Factories return this where a step has no counterpart on a platform, so callers can run
	 * execute and undo unconditionally.
	 */
	public void execute(final String arch, final File destination, final InstallFlowControlHandler ui) throws IOException,
			InterruptedException {
		// Do nothing
	}

	public void undo(final String arch, final File destination, final InstallFlowControlHandler ui) throws IOException,
			InterruptedException {
		// Do nothing
	}
}
