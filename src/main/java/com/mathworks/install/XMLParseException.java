/*
 * Wraps the cause of a failed XML parse in a checked exception.
 */
package com.mathworks.install;

public final class XMLParseException extends Exception {
    public XMLParseException(final Throwable cause) {
        super(cause);
    }
}
