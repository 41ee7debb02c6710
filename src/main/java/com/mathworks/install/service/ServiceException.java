/*
 * An IOException for service failures; only code in this package can construct it.
 */
package com.mathworks.install.service;

import java.io.IOException;

public class ServiceException extends IOException {
    ServiceException(final String message) {
        super(message);
    }
}
