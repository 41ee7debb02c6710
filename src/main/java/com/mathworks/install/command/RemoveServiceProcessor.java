/*
 * Removes a service at the install root both when processing and when undoing, so a services
 * command using this processor has the same effect forward and backward. The ui argument is
 * ignored.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;

import java.io.File;

final class RemoveServiceProcessor implements ServiceProcessor {

	public void processService(final Service service, final File installRoot,
			final InstallFlowControlHandler ui) throws ServiceException {
		service.remove(installRoot);
	}

	public void undoProcessService(final Service service, final File installRoot,
			final InstallFlowControlHandler ui) throws ServiceException {
		service.remove(installRoot);
	}

}
