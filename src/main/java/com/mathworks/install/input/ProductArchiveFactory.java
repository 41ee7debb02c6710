/*
 * Chooses the InstallationInputFile class used for zip product archives. InputModule binds it to
 * the default reader, and UnifiedProductArchiveInputModule binds it to the unified one.
 */
package com.mathworks.install.input;

import com.mathworks.install.archive.ArchiveFactory;

import java.io.File;

public interface ProductArchiveFactory {
    InstallationInputFile createProductArchive(File file, ArchiveFactory archiveFactory,
                                               XMLInstallationFileParser xmlInstallationFileParser,
                                               ComponentSourceFactory componentSourceFactory);
}
