/*
 * Builds a default install directory by resolving a product directory name, chosen by a subclass,
 * against an application directory obtained from native code.
 */
package com.mathworks.install;

import java.io.File;

abstract class AbstractDefaultDirectoryProvider implements DefaultDirectoryProvider {
    private final InstallConfiguration installConfiguration;

    AbstractDefaultDirectoryProvider(InstallConfiguration installConfiguration) {
        this.installConfiguration = installConfiguration;
    }
    
    public final File getDefaultDirectory(Product[] selectedProducts) {
        // Subclasses only supply the child name, and the final modifier keeps this parent/child
        // composition the same for every provider.
        return new File(getApplicationDirectory(), getProductDirectory(installConfiguration, selectedProducts));
    }

    protected abstract String getProductDirectory(InstallConfiguration installConfiguration, Product[] selectedProducts);

    private native String getApplicationDirectory();
}
