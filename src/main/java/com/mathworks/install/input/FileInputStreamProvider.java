/*
 * Supplies streams for a file on disk; each getInputStream call opens a new stream, which the
 * caller must close.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

final class FileInputStreamProvider implements InputStreamProvider {

    private final File file;

    FileInputStreamProvider(File file) {
        this.file = file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // FileUtils throws an IOException when the file is missing, is a directory or cannot be
        // read.
        return FileUtils.openInputStream(file);
    }
}
