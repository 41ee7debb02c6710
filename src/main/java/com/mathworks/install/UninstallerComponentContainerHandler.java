/*
 * Adapts the component-handler callback onto a ComponentContainer by registering each reported
 * component as uninstallable.
 */
package com.mathworks.install;

public final class UninstallerComponentContainerHandler implements ComponentContainerHandler {

    private final ComponentContainer componentContainer;

    UninstallerComponentContainerHandler(ComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    @Override
    public void addComponent(ComponentData componentData, String xml, String componentFileName, String componentBaseName, long numFiles, String releaseFamily, String type, long uncompressedBytes, long size, String... componentSourceIds) {
        // numFiles and componentSourceIds are not passed on; every other reported value is
        // forwarded to the container unchanged.
        componentContainer.addUninstallableComponent(componentData, xml, componentFileName, componentBaseName, releaseFamily, type, uncompressedBytes, size);
    }
}
