/*
 * Extracts a zip supplied as a stream by copying the whole stream to a read-only temporary file,
 * opening that file with ZipFile and passing each entry, with its own input stream, to the
 * injected ZipArchiveEntryExtractor. The input stream is consumed and closed before any entry is
 * extracted. The temporary file is deleted when extraction ends, whether it succeeds or fails.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.google.inject.Inject;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

final class CopyInputStreamToTempZipFileExtractor implements ArchiveInputStreamExtractor
{
    private final ZipArchiveEntryExtractor extractor;
    private final IO myIO;
    
    @Inject
    CopyInputStreamToTempZipFileExtractor(final ZipArchiveEntryExtractor entryExtractor, final IO myIO)
    {
        this.extractor = entryExtractor;
        this.myIO = myIO;
    }
    
    @Override
    public void extract(final InputStream is, final File installationDirectory, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        File file = null;
        ZipFile zipFile = null;
        try
        {
            // ZipFile needs a file it can seek in, so nothing is extracted until the entire stream
            // is on disk. Entries are then visited in ZipFile's enumeration order.
            file = this.createTempFileFromStream(is);
            zipFile = new ZipFile(file);
            final Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements())
            {
                this.extractEntry(entries.nextElement(), zipFile, installationDirectory, flowControlHandler, observers);
            }
        }
        finally
        {
            if (file != null)
            {
                file.delete();
            }
            ZipFile.closeQuietly(zipFile);
        }
    }
    
    /**
     * Returns a temp file holding the stream's full contents. The stream is closed on every path,
     * and a partly written temp file is deleted before the failure is rethrown.
     */
    private File createTempFileFromStream(final InputStream is) throws IOException, InterruptedException
    {
        try
        {
            // A null suffix makes File.createTempFile use ".tmp" in the default temporary
            // directory.
            final File temp = File.createTempFile("zip", null);
            try
            {
                // mode 0444: read-only for everyone
                this.myIO.createFileFromStream(is, temp, 0L, 0444, new IOObserver[0]);
            }
            catch (final IOException | InterruptedException e)
            {
                temp.delete();
                throw e;
            }
            return temp;
        }
        finally
        {
            IOUtils.closeQuietly(is);
        }
    }
    
    /**
     * Each entry gets a fresh stream from the ZipFile, closed after the delegate returns or
     * throws. An exception from one entry stops the loop, so the remaining entries are not
     * extracted.
     */
    private void extractEntry(final ZipArchiveEntry entry, final ZipFile zipFile, final File installationDirectory, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        InputStream in = null;
        try
        {
            in = zipFile.getInputStream(entry);
            this.extractor.extract(in, entry, installationDirectory, flowControlHandler, observers);
        }
        finally
        {
            IOUtils.closeQuietly(in);
        }
    }
}
