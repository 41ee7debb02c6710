/*
 * Declares an opened archive: its entry names, a stream per entry path, and a close that throws no
 * checked exception.
 */
package com.mathworks.install.archive;

import java.io.IOException;
import java.io.InputStream;

public interface Archive {
    InputStream getInputStream(String path) throws IOException;

    String[] getEntries();

    void closeQuietly();
}
