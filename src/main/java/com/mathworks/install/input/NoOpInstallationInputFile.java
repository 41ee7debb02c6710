/*
 * Placeholder that the factory uses for hidden or unrecognised files; it keeps its file for
 * getFile, and parse reads nothing.
 */
package com.mathworks.install.input;

import com.mathworks.install.XMLParseException;

import java.io.File;
import java.io.IOException;

final class NoOpInstallationInputFile implements InstallationInputFile {

    private final File file;

    NoOpInstallationInputFile(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void parse() throws IOException, XMLParseException {
        // No-op
    }
}
