/*
 * Installs components from a source folder into a destination folder, or removes them from it,
 * with a flow-control handler and any number of status observers; both calls may fail with an I/O
 * error or an interruption.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ComponentInstaller {
    void installComponents(
            File destinationFolder, 
            File sourceFolder, 
            InstallableComponent[] componentsToInstall, 
            InstallFlowControlHandler flowControlHandler, 
            InstallStatusObserver... observers) throws IOException, InterruptedException;

    void uninstallComponents(
            File destinationFolder, 
            InstallableComponent[] componentsToUninstall, 
            InstallFlowControlHandler flowControlHandler,
            InstallStatusObserver... observers) throws InterruptedException, IOException;
}
