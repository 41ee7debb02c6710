/*
 * Exposes a zip file on disk as an Archive backed by a Commons Compress ZipFile, which is opened
 * in the constructor and stays open until closeQuietly is called. Path lookups, returned entry
 * streams and the entry list all come from that one open ZipFile.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.archive.Archive;
import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;

final class ZipArchive implements Archive
{
    private final ZipFile zipFile;
    private final File file;
    
    ZipArchive(final File file) throws IOException
    {
        this.zipFile = new ZipFile(file);
        this.file = file;
    }
    
    public InputStream getInputStream(final String path) throws IOException
    {
        // The exact name is tried first, and the path is normalized only if that lookup misses, so
        // "lib/../data.bin" still finds the entry "data.bin". A path missing in both forms raises
        // MissingEntryException carrying the caller's original path.
        final ZipArchiveEntry entry = this.zipFile.getEntry(path);
        if (entry == null)
        {
            final ZipArchiveEntry normalizedEntry = this.zipFile.getEntry(FilenameUtils.normalize(path));
            if (normalizedEntry == null)
            {
                throw new MissingEntryException(path);
            }
            return this.zipFile.getInputStream(normalizedEntry);
        }
        else
        {
            return this.zipFile.getInputStream(entry);
        }
    }
    
    public File getFile()
    {
        return this.file;
    }
    
    public void closeQuietly()
    {
        ZipFile.closeQuietly(this.zipFile);
    }
    
    public String[] getEntries()
    {
        // Names are collected in ZipFile's enumeration order, and directory entries are included.
        final Collection<String> zipEntries = new ArrayList<String>();
        final Enumeration<ZipArchiveEntry> entries = this.zipFile.getEntries();
        while (entries.hasMoreElements())
        {
            zipEntries.add(entries.nextElement().getName());
        }
        return zipEntries.toArray(new String[zipEntries.size()]);
    }
}
