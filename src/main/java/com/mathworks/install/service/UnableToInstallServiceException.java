package com.mathworks.install.service;

/** Thrown when we cannot install the FlexLM service */
final class UnableToInstallServiceException extends ServiceException {
    /**
     * The error text is used as the message as is, without localization.
     */
    UnableToInstallServiceException(final StringBuffer errorThrown) {
        super( errorThrown.toString());
    }
}
