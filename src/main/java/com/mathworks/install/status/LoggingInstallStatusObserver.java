/*
 * Writes install, uninstall and download progress to the AppLogger as one message per event. It
 * logs the pre and post install phases, products and components added or removed, the start and
 * end of downloads, and the finish. File, unit, confirm, reset, download-unit and
 * installer-download events keep the parent's empty bodies and so are not logged.
 */
package com.mathworks.install.status;

import com.google.inject.Inject;
import com.mathworks.instutil.logging.AppLogger;

/**
 * Writes the progress of an install, uninstall or download to the installer log.
 */
public final class LoggingInstallStatusObserver extends InstallStatusObserverAdapter {
    private final AppLogger appLogger;

    /**
     * The constructor is package-private and marked for injection, so outside this package Guice
     * supplies the logger rather than callers building the observer themselves.
     */
    @Inject
    LoggingInstallStatusObserver(AppLogger appLogger) {
        this.appLogger = appLogger;
    }

    @Override
    public void preInstall() {
        appLogger.logMsg("Running pre-install commands");
    }

    @Override
    public void postInstall() {
        appLogger.logMsg("Running post-install commands");
    }

    @Override
    public void addProduct(String productName) {
        appLogger.logMsg("Installing product: " + productName);
    }

    @Override
    public void removeProduct(String productName) {
        appLogger.logMsg("Removing product: " + productName);
    }

    @Override
    public void addComponent(String componentName) {
        appLogger.logMsg("Installing component: " + componentName);
    }

    @Override
    public void removeComponent(String componentName) {
        appLogger.logMsg("Removing component: " + componentName);
    }

    @Override
    public void downloadingProduct(String productName, long downloadSize) {
        // For example, a product named Foo with a downloadSize of 2048 is logged as "Downloading
        // product: Foo (2048 bytes)".
        appLogger.logMsg("Downloading product: " + productName + " (" + downloadSize + " bytes)");
    }

    @Override
    public void finishedDownloading(long totalDownloadSize) {
        appLogger.logMsg("Finished downloading " + totalDownloadSize + " bytes");
    }

    @Override
    public void finished() {
        appLogger.logMsg("Finished");
    }
}
