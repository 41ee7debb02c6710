/*
 * Forwards component registration to ComponentContainer and supplies the ComponentSourceProvider
 * fixed at construction, so callers do not pass one.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

final class InstallerComponentContainerHandler implements ComponentContainerHandler {
    private final ComponentContainer componentContainer;
    private final ComponentSourceProvider componentSourceProvider;

    InstallerComponentContainerHandler(ComponentContainer componentContainer,
                                       ComponentSourceProvider componentSourceProvider) {
        this.componentContainer = componentContainer;
        this.componentSourceProvider = componentSourceProvider;
    }

    @Override
    public void addComponent(ComponentData componentData, String xml, String componentFileName, String componentBaseName, long numFiles,
                             String releaseFamily, String type, long uncompressedBytes, long size,
                             String... componentSourceIds) {
        // Every component is added as installable with the same source provider; the source ids
        // pass through as given, including an empty list.
        componentContainer.addInstallableComponent(componentData, xml, componentFileName, componentBaseName, releaseFamily, type,
                uncompressedBytes, size, componentSourceProvider, componentSourceIds);
    }
}
