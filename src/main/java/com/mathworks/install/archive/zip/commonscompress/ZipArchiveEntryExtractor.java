/*
 * Contract for writing one zip entry, whose data is read from the given stream, under the
 * installation directory while reporting to the status observers.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public interface ZipArchiveEntryExtractor
{
    void extract(InputStream is, ZipArchiveEntry entry, File installationDirectory, InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers) throws IOException, InterruptedException;
}
