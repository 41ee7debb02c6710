/*
 * The default ProductArchiveFactory, bound by InputModule. It wraps each zip in a
 * ProductArchiveFile, which reads entries by their exact names, and passes the caller's archive
 * factory, parser and component source factory straight through.
 */
package com.mathworks.install.input;

import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;

final class DefaultProductArchiveFactory implements ProductArchiveFactory {
    @Override
    public InstallationInputFile createProductArchive(File file, ArchiveFactory archiveFactory,
                                                      XMLInstallationFileParser xmlInstallationFileParser,
                                                      ComponentSourceFactory componentSourceFactory) {
        return new ProductArchiveFile(file, archiveFactory, xmlInstallationFileParser, componentSourceFactory);
    }
}
