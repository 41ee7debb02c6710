/*
 * Defers reading a named archive entry until getInputStream is called; each call asks the archive
 * again for that entry.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.Archive;

import java.io.IOException;
import java.io.InputStream;

class ArchiveInputStreamProvider implements InputStreamProvider {
    private final Archive archive;
    private final String entry;

    ArchiveInputStreamProvider(Archive archive, String entry) {
        this.archive = archive;
        this.entry = entry;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return archive.getInputStream(entry);
    }
}
