/*
 * Where component payloads come from: open and close bracket reading, and getComponentSource
 * returns an extractable source for each component file. download, addComponent and
 * getDownloadSize serve providers that fetch components remotely.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;

public interface ComponentSourceProvider {
    void open() throws IOException;

    ComponentSource getComponentSource(File installation, String componentFileName, ComponentData component) throws IOException;

    void close();

    long getDownloadSize(long compressedSize);

    void addComponent(String line);

    void download(File root, String filename, ComponentData component, long size, String xml, IOObserver observer) throws IOException, InterruptedException;
}
