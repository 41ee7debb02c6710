/*
 * Signals an unusable installation folder with a message; only code in this package can construct
 * it.
 */
package com.mathworks.install;

public final class InvalidInstallationFolderException extends Exception {
    InvalidInstallationFolderException(final String message) {
        super(message);
    }
}
