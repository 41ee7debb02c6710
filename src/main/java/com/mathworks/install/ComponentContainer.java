/*
 * Creates shared component data and registers installable and uninstallable components against it,
 * keeping track of which components are installed.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

interface ComponentContainer {
    /**
     * The source provider and ids describe where a component's content comes from; the
     * uninstallable variant takes neither.
     */
    InstallableComponent addInstallableComponent(ComponentData componentData, String xml, String componentFileName, String componentBaseName, String releaseFamily, String type, long uncompressedBytes, long size, ComponentSourceProvider componentSourceProvider, String... componentSourceIds);
    InstallableComponent addUninstallableComponent(ComponentData componentData, String xml, String componentFileName, String componentBaseName, String releaseFamily, String type, long uncompressedBytes, long size);

    ComponentData createComponent(String name, String version, String locale, String[] platform);
    InstallableComponent getInstallableComponent(ComponentData component);

    InstallableComponent[] getInstalledComponents();
    /**
     * Drops the given components from the installed set.
     */
    void uninstallComponents(InstallableComponent componentsToUninstall[]);
}
