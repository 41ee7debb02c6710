package com.mathworks.install;

interface ComponentContainerHandler {
    void addComponent(ComponentData componentData, String archString, String componentDescription, String sourcePath, long unarchivedSize, String sourceZipFile, String zipLabel, long installSize, long downloadSize, String... platforms);
}
