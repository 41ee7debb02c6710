/*
 * Default factory. Archive streams are wrapped in ArchiveComponentSource with the shared
 * extractor, and manifest streams in ManifestComponentSource with the IO object and installation
 * root. Each call builds a new source around the stream it is given.
 */
package com.mathworks.install.input;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.instutil.IO;

import java.io.InputStream;

final class ComponentSourceFactoryImpl implements ComponentSourceFactory {

    private final ArchiveInputStreamExtractor archiveInputStreamExtractor;
    private final IO io;
    private final String installationRoot;

    ComponentSourceFactoryImpl(ArchiveInputStreamExtractor archiveInputStreamExtractor, IO io, String installationRoot) {
        this.archiveInputStreamExtractor = archiveInputStreamExtractor;
        this.io = io;
        this.installationRoot = installationRoot;
    }

    @Override
    public ComponentSource createArchiveComponentSource(InputStream archiveStream) {
        return new ArchiveComponentSource(archiveStream, archiveInputStreamExtractor);
    }

    @Override
    public ComponentSource createManifestComponentSource(InputStream manifestStream) {
        return new ManifestComponentSource(manifestStream, io, installationRoot);
    }
}
