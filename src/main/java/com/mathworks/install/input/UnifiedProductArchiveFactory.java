/*
 * ProductArchiveFactory that makes every zip a UnifiedProductArchive for the injected Platform, so
 * all the archives it creates select contents for the same platform.
 */
package com.mathworks.install.input;

import com.google.inject.Inject;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.instutil.Platform;

import java.io.File;

final class UnifiedProductArchiveFactory implements ProductArchiveFactory {
    private Platform platform;


    @Inject
    public UnifiedProductArchiveFactory(Platform platform) {
        this.platform = platform;
    }

    @Override
    public InstallationInputFile createProductArchive(File file, ArchiveFactory archiveFactory,
                                                      XMLInstallationFileParser xmlInstallationFileParser,
                                                      ComponentSourceFactory componentSourceFactory) {
        return new UnifiedProductArchive(file, archiveFactory, xmlInstallationFileParser, componentSourceFactory,
                platform);
    }
}
