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
    public void addComponent(ComponentData componentData, String title, String summary, String description, long size,
                             String checksum, String offset, long completeSize, long completeOffset,
                             String... platformsString) {
        componentContainer.addInstallableComponent(componentData, title, summary, description, checksum, offset,
                completeSize, completeOffset, componentSourceProvider, platformsString);
    }
}
