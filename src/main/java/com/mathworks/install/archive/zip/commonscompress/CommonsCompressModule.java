/*
 * Guice module that wires zip handling on Apache Commons Compress: it binds the per-entry
 * extractor and the archive factory, and it provides two stream extractors. On Windows, a stream
 * extractor reads the zip sequentially from the stream. On other platforms it first copies the
 * stream to a temporary file and reads that with ZipFile. The unnamed binding puts the decoding
 * wrapper in front, while the binding named NO_DECODE_STREAM hands the raw stream straight to the
 * chosen strategy.
 */
package com.mathworks.install.archive.zip.commonscompress;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.archive.DecodeArchiveInputStreamExtractor;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

public final class CommonsCompressModule extends AbstractModule
{
    /**
     * Binding name for the extractor that skips DecodeArchiveInputStreamExtractor.
     */
    public static final String NO_DECODE_STREAM = "NoDecodeStream";
    
    @Override
    protected void configure()
    {
        bind(ZipArchiveEntryExtractor.class).to(ZipArchiveEntryExtractorImpl.class);
        bind(ArchiveFactory.class).to(CommonsCompressArchiveFactory.class);
    }
    
    @Provides
    static ArchiveInputStreamExtractor provideArchiveInputStreamExtractor(final Platform platform, final ZipArchiveEntryExtractor entryExtractor, final IO io)
    {
        ArchiveInputStreamExtractor extractor;
        if (platform.isWindows())
        {
            extractor = new ZipArchiveInputStreamExtractor(entryExtractor);
        }
        else
        {
            extractor = new CopyInputStreamToTempZipFileExtractor(entryExtractor, io);
        }
        return new DecodeArchiveInputStreamExtractor(extractor);
    }
    
    @Provides
    @Named(NO_DECODE_STREAM)
    static ArchiveInputStreamExtractor provideNoDecodeArchiveInputStreamExtractor(final Platform platform, final ZipArchiveEntryExtractor entryExtractor, final IO io)
    {
        return platform.isWindows() ? new ZipArchiveInputStreamExtractor(entryExtractor) : new CopyInputStreamToTempZipFileExtractor(entryExtractor, io);
    }
}
