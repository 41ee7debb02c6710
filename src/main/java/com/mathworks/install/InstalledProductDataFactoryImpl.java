/*
 * Creates InstalledProductData objects that are already loaded from an install directory, passing
 * along the injected parser factory, executor, platform and IO helpers. Each call builds a fresh
 * InstalledProductDataVersion from the install configuration and the platform's architecture
 * string, so nothing is cached between calls.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

final class InstalledProductDataFactoryImpl implements InstalledProductDataFactory {

    private final XMLParserFactory xmlParserFactory;
    private final ExecutorService executorService;
    private final Platform platform;
    private final InstallConfiguration installConfiguration;
    private final IO io;

    /**
     * Guice supplies each dependency, and the factory only stores them for later create calls.
     */
    @Inject
    InstalledProductDataFactoryImpl(final XMLParserFactory xmlParserFactory,
                                    final ExecutorService executorService,
                                    final Platform platform,
                                    final InstallConfiguration installConfiguration,
                                    final IO io) {
        this.xmlParserFactory = xmlParserFactory;
        this.executorService = executorService;
        this.platform = platform;
        this.installConfiguration = installConfiguration;
        this.io = io;
    }

    @Override
    public InstalledProductData createInstalledProductData(final File installDir,
                                                           final ProductContainer productContainer,
                                                           final ComponentContainer componentContainer) throws IOException, ExecutionException, XMLParseException, InterruptedException {
        final InstalledProductData installedProductData = new InstalledProductDataImpl(
                productContainer,
                componentContainer,
                xmlParserFactory,
                executorService,
                platform,
                createInstalledProductDataVersion(),
                io
        );
        // Loading happens before the object is returned, so callers never get an unloaded
        // instance; if loading throws, the exception propagates and nothing is returned.
        installedProductData.loadAllData(installDir);

        return installedProductData;
    }

    @Override
    public InstalledProductDataVersion createInstalledProductDataVersion() {
        // Public as well, so a caller can get a version object without creating any product data.
        return new InstalledProductDataVersionImpl(installConfiguration, platform.getArchString());
    }
}
