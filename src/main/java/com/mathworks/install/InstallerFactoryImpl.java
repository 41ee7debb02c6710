/*
 * Builds InstallerImpl objects from dependencies that Guice injects once into the factory. Every
 * installer it creates therefore shares the same option provider, file data, product container,
 * I/O, logger and product installers.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

final class InstallerFactoryImpl implements InstallerFactory {

    private final InstallOptionProvider optionProvider;
    private final ProductInstaller[] productInstallers;

    //Container for installableProds
    private final InstalledProductData fileList;

    //Used to read in fileList data;
    private final InstalledProductDataFactory fileListFactory;

    private final ProductContainer productContainer;
    private final IO io;
    private final AppLogger appLogger;

    @Inject
    InstallerFactoryImpl(InstallOptionProvider optionProvider, InstalledProductData fileList,
                         InstalledProductDataFactory fileListFactory, ProductContainer productContainer, IO io,
                         AppLogger appLogger, ProductInstaller... productInstallers) {
        this.fileList = fileList;
        this.fileListFactory = fileListFactory;
        this.productContainer = productContainer;
        this.io = io;
        this.appLogger = appLogger;
        // Cloned so that later changes to the caller's array do not alter what the installers
        // receive.
        this.productInstallers = productInstallers.clone();
        this.optionProvider = optionProvider;
    }

    @Override
    public Installer createInstaller(final String arch, final InstallableProduct[] filteredInstallableProds) {
        return new InstallerImpl(arch, filteredInstallableProds, optionProvider,
                fileList, fileListFactory, productContainer, io, appLogger, productInstallers);
    }

    @Override
    public Installer createUnInstaller(final String arch, final InstallableProduct[] filteredInstallableProds) {
        return new InstallerImpl(arch, filteredInstallableProds, optionProvider,
                fileList, fileListFactory, productContainer, io, appLogger, productInstallers);
    }
}
