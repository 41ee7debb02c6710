/*
 * Declares a component that reports its type, sizes and XML, can be downloaded into a parent
 * directory and then installed into a destination directory, and notifies status observers along
 * the way.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;

interface InstallableComponent {

    String getType();

    long getUncompressedBytes();

    ComponentData getComponentData();

    void download(File parentDir, InstallFlowControlHandler handler, IOObserver observer, final InstallStatusObserver... observers) throws IOException, InterruptedException;

    void install(File destDir, File parentDir, InstallFlowControlHandler handler, final InstallStatusObserver... observers) throws IOException, InterruptedException;

    long getDownloadSize();

    long getRemainingDownloadSize();

    String getXML();
}
