/*
 * Declares installing, stopping and removing a service under an installation root.
 */
package com.mathworks.install.service;

import java.io.File;

public interface Service {
    void install(File installRoot) throws ServiceException;

    void stop(File installRoot) throws ServiceException;

    void remove(File installRoot) throws ServiceException;
}
