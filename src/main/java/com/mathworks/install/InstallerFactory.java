/*
 * Creates installers and uninstallers over a product array that has already been filtered.
 */
package com.mathworks.install;

interface InstallerFactory {
    Installer createInstaller(String arch, InstallableProduct[] filteredInstallableProds);

    Installer createUnInstaller(String arch, InstallableProduct[] filteredInstallableProds);
}
