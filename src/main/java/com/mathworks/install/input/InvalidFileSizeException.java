/*
 * IOException that reports a byte count mismatch; expected 12 and actual 10 give "Wrong number of
 * bytes: Expected 12, got 10".
 */
package com.mathworks.install.input;

import java.io.IOException;

final class InvalidFileSizeException extends IOException {
    InvalidFileSizeException(long actualBytes, long expectedBytes) {
        super("Wrong number of bytes: Expected " + expectedBytes + ", got " + actualBytes);
    }
}
