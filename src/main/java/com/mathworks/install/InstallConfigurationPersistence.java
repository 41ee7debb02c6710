/*
 * Declares how an install configuration is written to a folder of uninstall files and loaded back
 * from it, or loaded instead by its class name.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;

public interface InstallConfigurationPersistence {
    void write(InstallConfiguration installConfiguration, File uninstallFilesFolderPath) throws IOException;

    InstallConfiguration load(File uninstallFilesFolderLocation) throws IOException, ClassNotFoundException;

    InstallConfiguration load(String installConfigurationClassName) throws ClassNotFoundException;
}
