/*
 * Adds up sizes for components being added or removed, giving the net disk change and the total
 * progress units for a run.
 */
package com.mathworks.install;

final class ComponentSizeAggregator implements ComponentAggregator {

    private long totalBytesAdded = 0;
    private long totalBytesRemoved = 0;
    private long totalDownloadSize = 0;
    private long totalNumberOfFilesRemoved = 0;

    ComponentSizeAggregator() {
    }

    @Override
    public void add(InstallableComponent component) {
        totalBytesAdded += component.getUncompressedBytes();
        totalDownloadSize += component.getRemainingDownloadSize();
    }

    @Override
    public void remove(InstallableComponent component, long numberOfFiles) {
        totalBytesRemoved += component.getUncompressedBytes();
        totalNumberOfFilesRemoved += numberOfFiles;
    }

    long getTotalSize() {
        // Gives the net size, e.g. download 100, added 500 and removed 200 give 400.
        return getTotalDownloadSize() + totalBytesAdded - totalBytesRemoved;
    }

    long getTotalDownloadSize() {
        return totalDownloadSize;
    }

    long getTotalInstallUnits(long statusFactor) {
        // Removed bytes are left out here, and each removed file counts statusFactor units
        // instead.
        return getTotalDownloadSize() + totalBytesAdded + totalNumberOfFilesRemoved * statusFactor;
    }
}
