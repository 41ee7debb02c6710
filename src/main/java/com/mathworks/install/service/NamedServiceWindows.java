package com.mathworks.install.service;

import java.io.File;

/**
 * Windows implementation of {@link Service} that acts on a generically named service, without trying
 * to find out more about it. Note that this implementation cannot be used to install services.
 */
final class NamedServiceWindows extends AbstractServiceWindows {
    
    private final String svcName;

    NamedServiceWindows( final String name){
        svcName = name;
    }

    @Override
    int exists( final File fileLocation, final StringBuffer errorThrown){
        // The install path is passed with a trailing separator, and the service itself is found by
        // svcName.
        final String path = fileLocation.getAbsolutePath().concat( File.separator);
        return serviceExists( svcName, path, errorThrown);
    }

    public String getDisplayName() {
        return svcName;
    }

    /**
     * The install root is returned unchanged; no subfolder is derived.
     */
    public File getLocation( final File installRoot) {
        return installRoot;
    }

    @Override
    int stop( final StringBuffer errorThrown) {
        return stopService( svcName , errorThrown);
    }

    @Override
    int remove( final File fileLocation, final StringBuffer errorThrown) {
        return deleteNamedService( svcName, errorThrown);
    }

    /**
     * Because install does nothing, this class can only check, stop and remove a service that
     * already exists.
     */
    public void install( final File installRoot) throws ServiceException {
        // no-op, we know how to remove, but not install or re-install these services
    }

    // DLLs call
    private native int serviceExists( String name, String serviceLocation, StringBuffer errorThrown);
    private native int stopService( String name, final StringBuffer errorThrown);
    private native int deleteNamedService( String name, final StringBuffer errorThrown);

}
