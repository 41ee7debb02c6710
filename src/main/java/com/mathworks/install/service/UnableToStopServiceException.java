package com.mathworks.install.service;

import com.mathworks.install.resources.InstallResourceKeys;

/** Thrown when a MATLAB service/scheduled task is present, but could not be terminated */
public final class UnableToStopServiceException extends ServiceException {
    /**
     * The error text fills {0} of the localized not-stopped message, and it may be empty.
     */
    public UnableToStopServiceException(final StringBuffer errorThrown) {
        super( InstallResourceKeys.SERVICE_ERROR_NOT_STOPPED.getString( errorThrown.toString()));
    }
}
