/*
 * Turns the integer codes returned by the subclass hooks into booleans or ServiceException
 * subclasses. It also fixes the order of steps: stop and remove check existence first, and remove
 * stops the service before deleting it. Each hook can write error text into a fresh StringBuffer,
 * and the thrown exception carries that text.
 */
package com.mathworks.install.service;

import java.io.File;

/**
 * Implementor class for Windows {@link com.mathworks.install.service.Service} implementations
 */
abstract class AbstractServiceWindows implements Service {
    
    //========================================================
    // Service interface
    //========================================================

    public final boolean exists( final File fileLocation) throws ServiceException {

        boolean didExist;
        final StringBuffer errorThrown = new StringBuffer();
        // Exact code mapping: 1 means the service is present at this location and -1 means it is
        // present elsewhere. Any other negative value means the lookup failed. Zero or any other
        // positive value, such as 2, is treated as no service.
        final int exists = exists( fileLocation, errorThrown);

        if (exists == 1){
            didExist = true;
        } else if (exists == -1 ){
            // different location of previous service
            throw new ServiceFoundInDifferentLocationException( errorThrown);
        } else if (exists < 0){
            //unable to find
            throw new UnableToFindServiceException( errorThrown);
        } else{
            // no previous service
            didExist = false;
        }
        return didExist;

    }

    abstract int exists( final File fileLocation, final StringBuffer errorThrown);

    public final void stop( final File fileLocation) throws ServiceException {

        // A failed lookup throws before anything is stopped, and an absent service makes the call
        // do nothing.
        if (exists( fileLocation)){
            StringBuffer errorThrown = new StringBuffer();
            final int stopped = stop( errorThrown);
            // Only 0 counts as failure; any other result is taken as stopped.
            if (stopped == 0){
                throw new UnableToStopServiceException( errorThrown);
            }
        }

    }

    abstract int stop( final StringBuffer errorThrown);

    public final void remove( final File fileLocation) throws ServiceException {

        if (exists( fileLocation)){
            // This stop call runs the existence hook a second time, so a remove checks existence
            // twice before deleting.
            stop( fileLocation);
            final StringBuffer errorThrown = new StringBuffer();
            final int removed = remove( fileLocation, errorThrown);
            if (removed == 0){
                throw new UnableToRemoveServiceException( errorThrown);
            }
        }

    }

    abstract int remove( final File fileLocation, final StringBuffer errorThrown);

}
