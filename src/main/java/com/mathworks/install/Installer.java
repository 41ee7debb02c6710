/*
 * Contract for an object that installs, uninstalls and reports on a chosen set of products in one
 * installation folder; it extends SoftwareManager.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

public interface Installer extends SoftwareManager {

    /**
     * Observers are varargs, so callers may pass none; both install and uninstall may stop with
     * InterruptedException.
     */
    void install(File matlabLocation, File temporaryDirectory, InstallFlowControlHandler controlHandler,
                 InstallStatusObserver... observers) throws IOException, InterruptedException;

    void uninstall(File matlabLocation, InstallFlowControlHandler controlHandler,
                   InstallStatusObserver... observers) throws IOException, InterruptedException;

    Product[] getProductsThatDependOnProductsToBeUninstalled(File matlabLocation);

    InstallOption[] getInstallOptionsForCurrentProductSelection(Product... allAvailableProductsIncludingUnselected);

    void setInstallOptions(InstallOption[] installOptions);

    AvailableProduct[] getSelectedProductsAlreadyInstalled(File matlabLocation);


    /**
     * Total units for progress reporting: one method counts uninstalling from an old folder, the
     * other installing into a new one.
     */
    long getUninstallTotalUnits(File oldMatlabLocation);

    long getInstallTotalUnits(File matlabLocation);

    InstallOption getDefaultPreferencesOption();

    void setUninstallOptions(InstallOption... uninstallOptions);

    void checkIfOverwritePossible(File matlabLocation) throws InvalidInstallationFolderException;

    boolean canActivate(InstallConfiguration installConfiguration);
}
