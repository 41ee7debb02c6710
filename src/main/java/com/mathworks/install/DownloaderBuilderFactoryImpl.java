/*
 * Makes a new DownloaderBuilderImpl on each call, with its own component and product containers
 * and an XML parser set up for the download flow. Each call also creates a Guice injector from
 * InputModule. Its overriding bindings reuse this factory's injected objects and add a
 * download-flow content optimizer for the given architectures and languages. That injector is used
 * only to get the InstallationInputFileFactory. The same parser, downloader, proxy configuration,
 * extractor, properties and download-info container go both into those bindings and straight to
 * the builder. As a result, the input file factory and the builder are built on the same objects.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.input.InputModule;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.webproxy.ProxyConfiguration;

import java.util.Properties;

class DownloaderBuilderFactoryImpl implements DownloaderBuilderFactory {

    private final Platform platform;
    private final ExecutorServiceManager executorServiceManager;
    private final AppLogger appLogger;
    private final com.mathworks.instutil.Downloader downloader;
    private final ProxyConfiguration proxyConfiguration;
    private final ProductDownloader productDownloader;
    private final ArchiveFactory archiveFactory;
    private final IO io;
    private final Properties properties;
    private final InstallerDownloadInfoContainer installerDownloadInfoContainer;
    private ArchiveInputStreamExtractor archiveInputStreamExtractor;

    @Inject
    DownloaderBuilderFactoryImpl(Platform platform,
                                 ExecutorServiceManager executorServiceManager,
                                 AppLogger appLogger,
                                 com.mathworks.instutil.Downloader downloader,
                                 ProxyConfiguration proxyConfiguration,
                                 ArchiveInputStreamExtractor archiveInputStreamExtractor,
                                 ProductDownloader productDownloader,
                                 ArchiveFactory archiveFactory,
                                 IO io,
                                 Properties properties,
                                 InstallerDownloadInfoContainer installerDownloadInfoContainer) {
        this.platform = platform;
        this.executorServiceManager = executorServiceManager;
        this.appLogger = appLogger;
        this.downloader = downloader;
        this.proxyConfiguration = proxyConfiguration;
        this.archiveInputStreamExtractor = archiveInputStreamExtractor;
        this.productDownloader = productDownloader;
        this.archiveFactory = archiveFactory;
        this.io = io;
        this.properties = properties;
        this.installerDownloadInfoContainer = installerDownloadInfoContainer;
    }

    @Override
    public DownloaderBuilder createDownloaderBuilder(final String[] archStrings, final String[] languagesModel) {
        // New containers are made on each call, so builders from separate calls share no products
        // or components. The product container is tied to this component container.
        final ComponentContainerImpl componentContainer = new ComponentContainerImpl();
        final ProductContainerImpl productContainer = new ProductContainerImpl(componentContainer);
        // The parser factory gets the same two containers that are later passed to the builder.
        final XMLParserFactoryImpl xmlParserFactory = new XMLParserFactoryImpl(productContainer, componentContainer, new XMLParseStrategyForDownload());
        final XMLInstallationFileParserImpl xmlInstallationFileParser = new XMLInstallationFileParserImpl(xmlParserFactory, platform);

        // Modules.override makes each binding below replace any binding for the same type in
        // InputModule. Objects made from InputModule therefore get this call's parser and
        // optimizer and the factory's shared instances.
        final Injector injector = Guice.createInjector(
                Modules.override(new InputModule()).with(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(XMLInstallationFileParser.class).toInstance(xmlInstallationFileParser);
                        bind(com.mathworks.instutil.Downloader.class).toInstance(downloader);
                        bind(ProxyConfiguration.class).toInstance(proxyConfiguration);
                        // This is the only binding that depends on the call's arguments, and a new
                        // optimizer is made for each builder.
                        bind(ContentOptimizer.class).toInstance(new ContentOptimizerImplForDownloadFlow(archStrings, languagesModel));
                        bind(ArchiveInputStreamExtractor.class).toInstance(archiveInputStreamExtractor);
                        bind(ArchiveFactory.class).toInstance(archiveFactory);
                        bind(IO.class).toInstance(io);
                        bind(Properties.class).toInstance(properties);
                        bind(InstallerDownloadInfoContainer.class).toInstance(installerDownloadInfoContainer);
                    }
                }));

        // The injector is local to this call and is used here only to get the
        // InstallationInputFileFactory handed to the builder.
        return new DownloaderBuilderImpl(archStrings,
                productContainer,
                executorServiceManager,
                injector.getInstance(InstallationInputFileFactory.class),
                appLogger,
                componentContainer,
                xmlInstallationFileParser,
                downloader,
                proxyConfiguration,
                archiveInputStreamExtractor,
                productDownloader,
                properties,
                installerDownloadInfoContainer);
    }
}
