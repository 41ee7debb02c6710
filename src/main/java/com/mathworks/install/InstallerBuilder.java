/*
 * Setup steps that come before an Installer exists: loading native libraries, reading installed
 * file data, turning a license key string into a ValidatedFik, and building an installer or
 * uninstaller from these.
 */
package com.mathworks.install;

import com.mathworks.instutil.JNIException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public interface InstallerBuilder extends SoftwareManagerBuilder {

    void loadNativeLibrary(String path) throws JNIException;

    Installer buildInstallerForUninstaller(File matlabLocationToBeUninstalled) throws InvalidInstallationFolderException;

    void loadFileListData(File location) throws IOException, ExecutionException, XMLParseException,
            InterruptedException;

    ValidatedFik validateFik(String fikString) throws InvalidFikException, WrongReleaseFikException;

    Installer buildInstaller(ValidatedFik validFIK);

}
