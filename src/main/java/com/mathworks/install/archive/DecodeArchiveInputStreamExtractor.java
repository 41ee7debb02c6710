/*
 * Wraps another ArchiveInputStreamExtractor so that the incoming archive stream passes through a
 * DecodeInputStream and then a BufferedInputStream before the wrapped extractor reads it. The
 * wrapped extractor is supplied through the constructor, so the same decoding step can sit in
 * front of any extraction strategy.
 */
package com.mathworks.install.archive;

import com.google.inject.Inject;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.DecodeInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class DecodeArchiveInputStreamExtractor implements ArchiveInputStreamExtractor
{
    private ArchiveInputStreamExtractor extractor;
    
    @Inject
    public DecodeArchiveInputStreamExtractor(final ArchiveInputStreamExtractor extractor)
    {
        this.extractor = extractor;
    }
    
    @Override
    public void extract(final InputStream is, final File installationDirectory, final InstallFlowControlHandler flowControlHandler, final InstallStatusObserver... observers) throws IOException, InterruptedException
    {
        DecodeInputStream decodeInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try
        {
            decodeInputStream = new DecodeInputStream(is);
            bufferedInputStream = new BufferedInputStream(decodeInputStream);
            // The delegate sees only decoded bytes. Buffering sits on top of the decoder, so the
            // delegate's small reads are batched.
            this.extractor.extract(bufferedInputStream, installationDirectory, flowControlHandler, observers);
        }
        finally
        {
            // Both wrappers are closed whether extraction succeeds or throws. Either may still be
            // null if its constructor failed, which closeQuietly tolerates.
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(decodeInputStream);
        }
    }
}
