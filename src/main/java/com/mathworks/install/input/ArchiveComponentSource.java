/*
 * Extracts one archive stream into an installation root through the shared
 * ArchiveInputStreamExtractor. This object owns the stream and closes it after the single extract
 * call, whether or not extraction succeeds, so extract cannot usefully run twice.
 */
package com.mathworks.install.input;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

final class ArchiveComponentSource implements ComponentSource {

    private final InputStream in;
    private final ArchiveInputStreamExtractor archiveInputStreamExtractor;

    ArchiveComponentSource(InputStream in, ArchiveInputStreamExtractor archiveInputStreamExtractor) {
        this.in = in;
        this.archiveInputStreamExtractor = archiveInputStreamExtractor;
    }

    @Override
    public void extract(File root, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... installStatusObservers) throws IOException, InterruptedException {
        try {
            archiveInputStreamExtractor.extract(in, root, flowControlHandler, installStatusObservers);
        } finally {
            // A quiet close keeps a failure while closing from replacing an exception already
            // thrown by the extractor.
            IOUtils.closeQuietly(in);
        }
    }
}
