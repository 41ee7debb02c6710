package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;
import com.mathworks.install.service.ServiceFoundInDifferentLocationException;

import java.io.File;

final class InstallServiceProcessorWindows implements ServiceProcessor
{
	private final InstallOption installOption;

	InstallServiceProcessorWindows(final InstallOption installOption)
	{
		this.installOption = installOption;
	}
	
	public void processService(Service service, File destinationRootDirectory, InstallFlowControlHandler installFlowControlHandler)
	throws ServiceException
	{
		try {
			service.install(destinationRootDirectory);
		}
		catch (ServiceException e) {
			// The option is deselected before rethrowing, so a failed install does not remain
			// marked as selected.
			installOption.setSelected(false);
			throw e;
		}
	}

	/**
	 * Removes the service when the product is uninstalled. A service found in a different
	 * location is left in place; other exceptions during removal are passed on.
	 */
	public void undoProcessService(Service service, File destinationRootDirectory, InstallFlowControlHandler installFlowControlHandler)
	throws ServiceException
	{
		try {
			service.remove(destinationRootDirectory);
		}
		catch (final ServiceFoundInDifferentLocationException e) {
			// fail silently
		}
	}

}
