/*
 * Callback that takes one component's data, file names, file count, sizes, type and source ids.
 */
package com.mathworks.install;

interface ComponentContainerHandler {
    void addComponent(ComponentData componentData, String xml, String componentFileName, String componentBaseName, long numFiles, String releaseFamily, String type, long uncompressedBytes, long size, String... componentSourceIds);
}
