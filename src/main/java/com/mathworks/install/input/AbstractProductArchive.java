/*
 * Installation input backed by an archive file, created through ArchiveFactory on open and
 * released on close. Its contents entry name is derived from the archive's base name. addComponent
 * and download do nothing, since components are read from the archive itself.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

abstract class AbstractProductArchive extends AbstractInstallationInputFile {

    protected final ArchiveFactory archiveFactory;
    protected Archive archive;

    public AbstractProductArchive(File file, XMLInstallationFileParser parser, ComponentSourceFactory componentSourceFactory, ArchiveFactory archiveFactory) {
        super(file, parser, componentSourceFactory);
        this.archiveFactory = archiveFactory;
    }

    @Override
    public void open() throws IOException {
        // open is idempotent: a second call keeps the existing archive instead of creating
        // another.
        if (archive == null) {
            archive = archiveFactory.createArchive(getFile());
        }
    }

    @Override
    public void close() {
        if (archive != null) {
            archive.closeQuietly();
        }
        // Resetting to null lets a later open create a fresh archive.
        archive = null;
    }

    @Override
    public void addComponent(String source) {
    }

    @Override
    public void download(File root, String filename, ComponentData component, long size, String xml, IOObserver observer) throws IOException, InterruptedException {
    }

    @Override
    protected String getContentsEntry() {
        // getBaseName drops the path and the last extension: "product.zip" gives
        // "mwcontents_product.xml", and "foo.tar.gz" gives "mwcontents_foo.tar.xml".
        return "mwcontents_" + FilenameUtils.getBaseName(getFile().getName()) + ".xml";
    }
}
