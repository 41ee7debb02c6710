package com.mathworks.install.service;

/** Thrown when we cannot remove the service */
public final class UnableToRemoveServiceException extends ServiceException {
    /**
     * The message is the raw error text, without a localized resource.
     */
    public UnableToRemoveServiceException(final StringBuffer errorThrown) {
        super( errorThrown.toString());
    }
}
