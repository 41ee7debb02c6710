/*
 * Every operation is a no-op. The service never exists, and stop, remove and install return
 * without acting. The display name is empty, and the location is the install root unchanged.
 */
package com.mathworks.install.service;

import java.io.File;

/** Null Service, nothing is done */
final class DefaultService implements Service {

    public boolean exists(File targetLocation) throws ServiceException {
        return false;
    }

    public String getDisplayName() {
        return "";
    }

    public File getLocation( final File installRoot) {
        return installRoot;
    }

    public void stop(File targetLocation) throws ServiceException {
    }

    public void remove(File targetLocation) throws ServiceException {
    }

    public void install( final File installRoot) throws ServiceException {
    }
}
