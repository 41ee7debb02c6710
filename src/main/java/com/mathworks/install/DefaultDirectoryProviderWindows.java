/*
 * Finds the default install folder on Windows. A location stored in the registry is used if it
 * names an existing folder; otherwise an AbstractDefaultDirectoryProvider builds the path from a
 * fixed top folder and the configured directory name.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;

import java.io.File;

final class DefaultDirectoryProviderWindows implements DefaultDirectoryProvider {

    private final DefaultDirectoryProvider defaultDirectoryProvider;
    private final InstallConfiguration installConfiguration;
    private final Registry registry;
    private final Platform platform;

    @Inject
    DefaultDirectoryProviderWindows(final Registry registry,
                                    final InstallConfiguration installConfiguration,
                                    final Platform platform) {
        this.installConfiguration = installConfiguration;
        this.registry = registry;
        this.platform = platform;
        this.defaultDirectoryProvider = new AbstractDefaultDirectoryProvider(installConfiguration) {
            @Override
            protected String getProductDirectory(InstallConfiguration installConfiguration, Product[] products) {
                // The fixed top folder name and the configured directory name are joined with the
                // platform separator.
                return "MATLAB".concat(File.separator).concat(installConfiguration.getDefaultDirectoryName(platform, products));
            }
        };
    }

    @Override
    public File getDefaultDirectory(final Product[] products) {
        if (installConfiguration.isApplicationLocationStoredInRegistry(registry, platform.getArchString(), products)) {
            File matlabFolder = new File(installConfiguration.getApplicationLocation(registry, platform.getArchString(), products));
            // A registry entry that points to a missing path or to a plain file is ignored, and
            // the fallback is used.
            if (matlabFolder.isDirectory()) {
                return matlabFolder;
            }
        }
        return defaultDirectoryProvider.getDefaultDirectory(products);
    }
}
