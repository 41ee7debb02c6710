/*
 * Product archive reader that looks up entries by their exact names in the inherited archive
 * field. It supplies only these two lookups to its base class.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class ProductArchiveFile extends AbstractProductArchive {

    ProductArchiveFile(File file, ArchiveFactory archiveFactory, XMLInstallationFileParser xmlInstallationFileParser,
                       ComponentSourceFactory componentSourceFactory) {
        super(file, xmlInstallationFileParser, componentSourceFactory, archiveFactory);
    }

    @Override
    protected InputStream getInputStream(String entry) throws IOException {
            // The name is used exactly as given, with no suffix matching.
            return archive.getInputStream(entry);
    }

    @Override
    protected InputStreamProvider getInputStreamProvider(String entry) {
        // The provider is bound to the same archive and the exact entry name.
        return new ArchiveInputStreamProvider(archive, entry);
    }
}
