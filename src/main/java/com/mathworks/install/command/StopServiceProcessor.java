/*
 * Stops a service at the install root when processing. A ServiceFoundInDifferentLocationException
 * is swallowed, so a service found somewhere else does not fail the command, while other
 * ServiceExceptions propagate. Undo does nothing.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;
import com.mathworks.install.service.ServiceFoundInDifferentLocationException;

import java.io.File;

final class StopServiceProcessor implements ServiceProcessor {

	public void processService(final Service service, final File installRoot,
			final InstallFlowControlHandler ui	) throws ServiceException {
		try {
			service.stop(installRoot);
		} catch (ServiceFoundInDifferentLocationException e) {
			// ignored
		}
	}

	public void undoProcessService(final Service service, final File installRoot,
			final InstallFlowControlHandler ui) throws ServiceException {
		// operation cannot be undone
	}
	
}
