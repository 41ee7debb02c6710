package com.mathworks.install.service;

import com.mathworks.install.resources.InstallResourceKeys;

/** Thrown when the service was found in a different location */
public final class ServiceFoundInDifferentLocationException extends ServiceException {
    /**
     * Uses the same not-found message as UnableToFindServiceException, with errorThrown filling
     * {0}.
     */
    public ServiceFoundInDifferentLocationException(StringBuffer errorThrown) {
        super( InstallResourceKeys.SERVICE_ERROR_NOT_FOUND.getString( errorThrown.toString()));
    }
}
