/*
 * Applies one ServiceProcessor to each service in a fixed array, passing the destination as the
 * install root. Execute sends every service to processService and undo sends every service to
 * undoProcessService, in the same array order. The arch argument is ignored. A ServiceException
 * from any service ends the loop and skips the services after it.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;

import java.io.File;
import java.io.IOException;

final class ProcessServicesCommand implements Command {

    private final ServiceProcessor processor;
    private final Service[] svcs;
    
    ProcessServicesCommand(final ServiceProcessor processor, final Service... services) {
        this.processor = processor;
        // The varargs array is cloned, so later changes to the caller's array do not affect this
        // command; with no services, execute and undo do nothing.
        this.svcs = services.clone();
    }
    
    public void execute(final String arch, final File destination, final InstallFlowControlHandler ui) throws IOException, InterruptedException {
        processServices(destination, ui);
    }

    public void undo(final String arch, final File destination, final InstallFlowControlHandler ui) throws IOException, InterruptedException {
        undoProcessServices(destination, ui);
    }

    /**
     * Execute the command on the list of services.
     * 
     * @param installRoot MATLAB root
     * @throws ServiceException
     */
    private void processServices(final File installRoot, final InstallFlowControlHandler ui) throws ServiceException {
        for (final Service svc : svcs) {
            this.processor.processService(svc, installRoot, ui);
        }
    }

    /**
     * Undo the command for a list of services.
     * 
     * @param installRoot MATLAB root
     * @throws ServiceException
     */
    private void undoProcessServices(final File installRoot, final InstallFlowControlHandler ui) throws ServiceException {
        // Undo goes through the services in the same order as execute, not in reverse.
        for (final Service svc : svcs) {
            this.processor.undoProcessService(svc, installRoot, ui);
        }
    }
}
