/*
 * Collects components to install, and components to remove along with their file counts.
 */
package com.mathworks.install;

interface ComponentAggregator {
    void add(InstallableComponent componentToInstall);
    void remove(InstallableComponent componentToUninstall, long numberOfFiles);
}
