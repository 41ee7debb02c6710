/*
 * Reads a downloaded product archive. It opens the file as an Archive and walks every entry,
 * sending each one to one of two readers. Entries the ContentOptimizer accepts go to the XML
 * installation parser along with a ComponentSourceProvider, which the parser can use to get
 * component sources. Entries whose names contain "installerdata.xml" are read into the shared
 * InstallerDownloadInfoContainer instead. Any other entry is ignored, and the archive is closed
 * even when reading fails.
 */
package com.mathworks.install.input;

import com.mathworks.install.ContentOptimizer;
import com.mathworks.install.InstallerDownloadInfoContainer;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;

final class DWSInstallationInputFile implements InstallationInputFile {

    private final File file;
    private final ArchiveFactory archiveFactory;
    private final XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceProvider componentSourceProvider;
    private final ContentOptimizer contentOptimizer;
    /**
     * Shared container that parse fills in place; the field is not final, but only the constructor
     * assigns it.
     */
    private InstallerDownloadInfoContainer installerDownloadInfoContainer;

    DWSInstallationInputFile(File file, ArchiveFactory archiveFactory,
                             XMLInstallationFileParser xmlInstallationFileParser,
                             ComponentSourceProvider componentSourceProvider,
                             ContentOptimizer contentOptimizer,
                             InstallerDownloadInfoContainer installerDownloadInfoContainer) {
        this.file = file;
        this.archiveFactory = archiveFactory;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceProvider = componentSourceProvider;
        this.contentOptimizer = contentOptimizer;
        this.installerDownloadInfoContainer = installerDownloadInfoContainer;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void parse() throws IOException, XMLParseException, JAXBException {
        // Both start as null so the finally block can tell what was actually opened if
        // createArchive or a read throws.
        Archive productArchive = null;
        InputStream inputStream = null;
        try {
            productArchive = archiveFactory.createArchive(getFile());
            for (String entry : productArchive.getEntries()) {
                // The optimizer check runs first, so an accepted entry whose name also contains
                // "installerdata.xml" goes to the XML parser and not to the container.
                if(contentOptimizer.accept(entry)) {
                    ArchiveInputStreamProvider archiveInputStreamProvider =
                            new ArchiveInputStreamProvider(productArchive, entry);
                    xmlInstallationFileParser.readInDefinition(archiveInputStreamProvider, componentSourceProvider);
                } else if (entry.contains("installerdata.xml")) {

                    ArchiveInputStreamProvider archiveInputStreamProvider =
                            new ArchiveInputStreamProvider(productArchive, entry);
                    inputStream = archiveInputStreamProvider.getInputStream();
                    installerDownloadInfoContainer.readInDefinition(inputStream);
                }
            }
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
            // Closing quietly stops a failure during close from hiding an exception thrown inside
            // the try.
            if (productArchive != null) {
                productArchive.closeQuietly();
            }
        }

    }
}
