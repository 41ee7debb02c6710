package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;

import java.io.File;

/**
 * Interface that defines the methods that must be implemented in order to process a service.
 */
interface ServiceProcessor {
    /**
     * Processes a service.
     * 
     * @param service          service to process
     * @param installRoot      installation root directory
     * @param ui               installation flow controller
     * @throws ServiceException
     */
    void processService(Service service, File installRoot, InstallFlowControlHandler ui) throws ServiceException;
    
    /**
     * Undoes processing a service.
     * 
     * @param service          service to unprocess
     * @param installRoot      installation root directory
     * @param ui               installation flow controller
     * @throws ServiceException
     */
    void undoProcessService(Service service, File installRoot, InstallFlowControlHandler ui) throws ServiceException;
}
