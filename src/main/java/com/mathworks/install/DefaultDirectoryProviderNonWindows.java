/*
 * Finds the default install folder on non-Windows systems. It delegates to an
 * AbstractDefaultDirectoryProvider whose product directory comes straight from the install
 * configuration for this platform and product set.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.Platform;

import java.io.File;

final class DefaultDirectoryProviderNonWindows implements DefaultDirectoryProvider {

    private final DefaultDirectoryProvider defaultDirectoryProvider;

    @Inject
    DefaultDirectoryProviderNonWindows(InstallConfiguration installConfiguration,
                                       Platform platform) {
        // Only the product-directory step is replaced here; how it becomes a File is left to
        // AbstractDefaultDirectoryProvider.
        defaultDirectoryProvider = new AbstractDefaultDirectoryProvider(installConfiguration) {
            @Override
            protected String getProductDirectory(InstallConfiguration installConfiguration, Product[] products) {
                return installConfiguration.getDefaultInstallationDirectory(platform, products);
            }
        };
    }

    @Override
    public File getDefaultDirectory(Product[] products) {
        return defaultDirectoryProvider.getDefaultDirectory(products);
    }
}
