/*
 * Gives every status callback an empty body. A subclass can then override only the events it cares
 * about, and every other event is silently dropped.
 */
package com.mathworks.install.status;

import java.io.File;

public class InstallStatusObserverAdapter implements InstallStatusObserver {
    @Override
    public void preInstall() {
    }

    @Override
    public void postInstall() {
    }

    @Override
    public void addProduct(String productName) {
    }

    @Override
    public void removeProduct(String productName) {
    }

    @Override
    public void addComponent(String componentName) {
    }

    @Override
    public void removeComponent(String componentName) {
    }

    @Override
    public void addFile(File file) {
    }

    @Override
    public void removeFile(File file) {
    }

    /**
     * Progress units are discarded here unless a subclass overrides this method.
     */
    @Override
    public void updateUnits(long units) {
    }

    @Override
    public void confirm() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void downloadingProduct(String productName, long downloadSize) {
    }

    @Override
    public void updateDownloadUnits(String productName, long bytesDownloaded, long downloadSize) {
    }

    @Override
    public void finishedDownloading(long totalDownloadSize) {
    }

    @Override
    public void downloadingInstaller(long bytesDownloaded) {
    }

    @Override
    public void finished() {
    }
}
