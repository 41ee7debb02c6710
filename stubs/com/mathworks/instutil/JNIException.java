/* Stand-in for the maker's instutil library: a native library could not be loaded or called. */
package com.mathworks.instutil;

public class JNIException extends Exception {
    public JNIException(Throwable cause) {
        super(cause);
    }
}
