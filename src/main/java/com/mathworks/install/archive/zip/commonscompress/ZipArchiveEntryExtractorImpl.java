/*
 * Writes a single zip entry into the installation directory through IO. Directory entries are
 * skipped, symbolic-link entries become links whose target is the entry's data, and other entries
 * become files carrying the entry's time and permission bits. Each entry's resolved path is first
 * checked to lie inside the installation directory, and observers are told of the file before
 * anything is written.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.google.inject.Inject;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.IOObserverAdapter;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

final class ZipArchiveEntryExtractorImpl implements ZipArchiveEntryExtractor
{
    private static final int BUF_SIZE = 2048;
    private final IO myIO;
    
    @Inject
    ZipArchiveEntryExtractorImpl(final IO io)
    {
        this.myIO = io;
    }
    
    @Override
    public void extract(final InputStream is, final ZipArchiveEntry entry, final File installationDirectory, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        if (!entry.isDirectory())
        {
            final File file = new File(installationDirectory, fixSlashes(entry.getName()));
            final boolean symlink = isSymlink(entry);
            // Links are checked only by their parent directory, because getCanonicalPath resolves
            // symlinks and could follow a link already present at that path.
            if (!isWithinDirectory(file, installationDirectory, symlink))
            {
                throw new IOException(entry.getName() + ": Zip archive entry resolves to a location outside of the installation directory.");
            }
            for (final InstallStatusObserver observer : observers)
            {
                observer.addFile(file);
            }
            if (symlink)
            {
                // The target comes from one read of at most BUF_SIZE (2048) bytes. An entry with
                // no data, where read returns -1, is rejected.
                final byte[] buf = new byte[BUF_SIZE];
                final int num = is.read(buf, 0, BUF_SIZE);
                if (num < 0)
                {
                    throw new IOException(entry.getName() + ": Zip archive entry is specified as a symbolic link but does not contain a target.");
                }
                final String target = new String(buf, 0, num);
                this.myIO.createSymLink(target, file.getAbsolutePath());
            }
            else
            {
                this.myIO.createFileFromStream(is, file, entry.getTime(), getPermissions(entry), new IOObserver[] { new IOObserverAdapter(flowControlHandler, observers) });
            }
        }
    }
    
    private static int getPermissions(final ZipArchiveEntry entry)
    {
        // Keeps the low twelve bits of the Unix mode, which are the permission bits plus setuid,
        // setgid and sticky: a mode of 0100644 gives 0644.
        return entry.getUnixMode() & 0xFFF;
    }
    
    private static boolean isWithinDirectory(final File file, final File directory, final boolean checkParentOnly) throws IOException
    {
        final String base = (directory == null ? new File("") : directory).getCanonicalPath();
        // The trailing separator stops a sibling such as /opt/app2 from passing as inside
        // /opt/app.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (checkParentOnly)
        {
            final String name = file.getName();
            // These names would refer to the parent itself or above it, so they are refused.
            if (name.isEmpty() || name.equals(".") || name.equals(".."))
            {
                return false;
            }
            final File parent = file.getAbsoluteFile().getParentFile();
            if (parent == null)
            {
                return false;
            }
            final String parentPath = parent.getCanonicalPath();
            return parentPath.equals(base) || parentPath.startsWith(prefix);
        }
        final String path = file.getCanonicalPath();
        // A regular file must have the prefix in its full canonical path, so a path equal to the
        // directory itself fails.
        return path.startsWith(prefix);
    }
    
    private static boolean isSymlink(final ZipArchiveEntry entry)
    {
        // True only when both bits of 0xA000 are set: a mode of 0xA1FF passes, while 0x81A4 masks
        // to 0x8000 and fails.
        return (entry.getUnixMode() & 0xA000) == 0xA000;
    }
    
    private static String fixSlashes(final String path)
    {
        return path.replace('/', File.separatorChar);
    }
}
