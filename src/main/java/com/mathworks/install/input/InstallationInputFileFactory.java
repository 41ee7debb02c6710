/*
 * Creates InstallationInputFile objects, either for one downloaded archive whose components come
 * from a ComponentURLProvider, or for every file found under a base directory.
 */
package com.mathworks.install.input;

import java.io.File;
import java.io.IOException;

public interface InstallationInputFileFactory {

    InstallationInputFile createInstallationFile(File file, ComponentURLProvider componentURLProvider);

    InstallationInputFile[] createInstallationFiles(File baseDirectory) throws IOException;

    /**
     * This overload uses the given parser, in place of the factory's own, for each file it
     * creates.
     */
    InstallationInputFile[] createInstallationFiles(File baseDirectory, XMLInstallationFileParser xmlInstallationFileParser)
            throws IOException;

    InstallationInputFile createInstallationFileWithXMLFileParser(File file, ComponentURLProvider componentURLProvider,
                                                                  XMLInstallationFileParser xmlInstallationFileParser);
}
