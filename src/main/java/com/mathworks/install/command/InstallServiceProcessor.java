/*
 * Installs a service into the destination root via Service.install and lets any ServiceException
 * reach the caller, while undoProcessService does nothing, so a service installed here is not
 * removed on undo.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;

import java.io.File;

final class InstallServiceProcessor implements ServiceProcessor {
	
	public void processService(Service service, File destinationRootDirectory, InstallFlowControlHandler installFlowControlHandler)
	throws ServiceException {
		service.install(destinationRootDirectory);
	}

	public void undoProcessService(Service service, File destinationRootDirectory, InstallFlowControlHandler installFlowControlHandler)
			throws ServiceException {
	}

}
