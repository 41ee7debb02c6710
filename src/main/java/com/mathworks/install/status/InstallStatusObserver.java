/*
 * Callbacks through which an install, uninstall or download reports progress: products, components
 * and files added or removed, work units and downloaded bytes; the tests record them and expect
 * finished as the last event.
 */
package com.mathworks.install.status;

import java.io.File;

public interface InstallStatusObserver {
    void preInstall();

    void postInstall();

    void addProduct(String productName);

    void removeProduct(String productName);

    void addComponent(String componentName);

    void removeComponent(String componentName);

    void addFile(File file);

    void removeFile(File file);

    void updateUnits(long units);

    void confirm();

    void reset();

    void downloadingProduct(String productName, long downloadSize);

    void updateDownloadUnits(String productName, long bytesDownloaded, long downloadSize);

    void finishedDownloading(long totalDownloadSize);

    void downloadingInstaller(long bytesDownloaded);

    void finished();
}
