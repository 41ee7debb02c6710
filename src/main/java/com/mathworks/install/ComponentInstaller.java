package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ComponentInstaller {
    void installComponents(
            File sourcePath, 
            File destinationPath, 
            InstallableComponent[] componentsToInstall, 
            InstallFlowControlHandler flowControlHandler, 
            InstallStatusObserver... observers) throws IOException, InterruptedException;

    void uninstallComponents(
            File destinationPath, 
            InstallableComponent[] componentsToUninstall, 
            InstallFlowControlHandler flowControlHandler,
            InstallStatusObserver... observers) throws InterruptedException, IOException;
}
