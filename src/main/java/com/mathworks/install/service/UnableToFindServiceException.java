package com.mathworks.install.service;

import com.mathworks.install.resources.InstallResourceKeys;

/** Thrown when the correct service could not be found */
public final class UnableToFindServiceException extends ServiceException {
    /**
     * The collected error text fills {0} of the localized not-found message.
     */
    public UnableToFindServiceException(final StringBuffer errorThrown) {
        super( InstallResourceKeys.SERVICE_ERROR_NOT_FOUND.getString( errorThrown.toString()));
    }
}
