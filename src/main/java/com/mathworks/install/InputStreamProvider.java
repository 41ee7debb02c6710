/*
 * Declares a supplier of an input stream, where opening the stream may fail with IOException.
 */
package com.mathworks.install;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream getInputStream() throws IOException;
}
