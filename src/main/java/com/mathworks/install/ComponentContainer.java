package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

interface ComponentContainer {
    InstallableComponent addInstallableComponent(ComponentData componentData, String archString, String componentDescription, String sourcePath, String sourceZipFile, String zipLabel, long unarchivedSize, long actualInstallSize, ComponentSourceProvider componentSourceProvider, String... platform);
    InstallableComponent addUninstallableComponent(ComponentData componentData, String archString, String componentDescription, String sourcePath, String sourceZipFile, String zipLabel, long installSize, long downloadSize);

    ComponentData createComponent(String name, String version, String locale, String[] platform);
    InstallableComponent getInstallableComponent(ComponentData component);

    InstallableComponent[] getInstalledComponents();
    void uninstallComponents(InstallableComponent componentsToUninstall[]);
}
