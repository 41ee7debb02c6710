/*
 * Extracts a zip by reading it sequentially from the stream with ZipArchiveInputStream, so no
 * temporary file is needed. Each entry is handed to the ZipArchiveEntryExtractor together with
 * that same stream, which at that point yields only the current entry's data.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

final class ZipArchiveInputStreamExtractor implements ArchiveInputStreamExtractor
{
    private final ZipArchiveEntryExtractor extractor;
    
    ZipArchiveInputStreamExtractor(final ZipArchiveEntryExtractor extractor)
    {
        this.extractor = extractor;
    }
    
    @Override
    public void extract(final InputStream is, final File installationDirectory, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        ZipArchiveInputStream stream = null;
        try
        {
            stream = new ZipArchiveInputStream(is);
            ZipArchiveEntry zipEntry;
            // getNextZipEntry skips whatever data of the previous entry the delegate left unread,
            // and it returns null once no entries remain. Closing the zip stream in finally also
            // closes the caller's stream.
            while ((zipEntry = stream.getNextZipEntry()) != null)
            {
                this.extractor.extract(stream, zipEntry, installationDirectory, flowControlHandler, observers);
            }
        }
        finally
        {
            IOUtils.closeQuietly(stream);
        }
    }
}
