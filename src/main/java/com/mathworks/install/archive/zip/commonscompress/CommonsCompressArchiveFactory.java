/*
 * Creates Archive objects by opening each given file as a new ZipArchive, so a file that cannot be
 * read as a zip fails here with IOException.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;
import java.io.IOException;

final class CommonsCompressArchiveFactory implements ArchiveFactory
{
    @Override
    public Archive createArchive(final File archiveFile) throws IOException
    {
        return new ZipArchive(archiveFile);
    }
}
