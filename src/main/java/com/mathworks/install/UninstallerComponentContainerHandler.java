package com.mathworks.install;

public final class UninstallerComponentContainerHandler implements ComponentContainerHandler {

    private final ComponentContainer componentContainer;

    UninstallerComponentContainerHandler(ComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    @Override
    public void addComponent(ComponentData componentData, String componentName, String componentVersion, String componentDescription, long componentDownloadUnits, String componentTargetDir, String componentLabel, long downloadSize, long installUnits, String... urls) {
        componentContainer.addUninstallableComponent(componentData, componentName, componentVersion, componentDescription, componentTargetDir, componentLabel, downloadSize, installUnits);
    }
}
