/*
 * Guice module that wires the installer together. configure binds interfaces to implementations,
 * some as singletons, binds the supplied InstallConfiguration instance, and installs the archive,
 * command, service and input modules. The @Provides methods build the objects that need
 * constructor arguments or a per-platform choice. The pre-install and post-install
 * ProductInstallers are told apart by name, and both take their commands from a CommandContainer
 * built from the root entry of the core Properties. The post-install variant runs its commands one
 * by one, checks the task state between them, reports IOExceptions to the flow control handler
 * instead of stopping, and advances observers by a fixed number of units per command.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.archive.zip.commonscompress.CommonsCompressModule;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.command.CommandModule;
import com.mathworks.install.input.InputModule;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.install.service.ServiceModule;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.install.status.LoggingInstallStatusObserver;
import com.mathworks.install.udc.NoOpUsageDataCollectorImpl;
import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public final class InstallModule extends AbstractModule {
    /**
     * These binding names keep the pre- and post-install ProductInstallers apart from the unnamed
     * one bound to ProductInstallerImpl; provideInstallerFactory injects all three.
     */
    private static final String PRE_INSTALLER = "PreInstaller";
    private static final String POST_INSTALLER = "PostInstaller";
    public static final String LOGGING_STATUS_OBSERVER = "loggingStatusObserver";

    /**
     * Names the Long that configure binds to 10000.
     */
    public static final String UNINSTALL_STATUS_FACTOR = "uninstallStatusFactor";
    private final Module archiveModule;
    private final InstallConfiguration installConfiguration;

    /**
     * Falls back to the do-nothing InstallConfigurationAdapter.
     */
    public InstallModule() {
        this(new InstallConfigurationAdapter());
    }

    /**
     * Pairs the configuration with CommonsCompressModule as the archive module.
     */
    public InstallModule(final InstallConfiguration installConfiguration) {
        this(installConfiguration, new CommonsCompressModule());
    }

    private InstallModule(final InstallConfiguration installConfiguration, final Module archiveModule) {
        this.installConfiguration = installConfiguration;
        this.archiveModule = archiveModule;
    }

    /**
     * Qualifies the ArchiveInputStreamExtractor that provideDownloaderBuilderFactory requests;
     * configure itself binds nothing under this name.
     */
    public static final String NO_DECODE_STREAM = "NoDecodeStream";

    @Override
    protected void configure() {
        // A single PlatformImpl is created when the module is configured, and every injection of
        // Platform receives that same object.
        bind(Platform.class).toInstance(new PlatformImpl());
        // Scoped as singletons so that every installer built by one injector works on the same
        // product and component container instances.
        bind(ProductContainer.class).to(ProductContainerImpl.class).in(Scopes.SINGLETON);
        bind(ComponentContainer.class).to(ComponentContainerImpl.class).in(Scopes.SINGLETON);
        bind(FilePermissions.class).to(FilePermissionsUtil.class);
        bind(ComponentInstaller.class).to(ComponentInstallerImpl.class);
        bind(XMLParserFactory.class).to(XMLParserFactoryImpl.class).in(Scopes.SINGLETON);
        bind(InstallStatusObserver.class).annotatedWith(Names.named(LOGGING_STATUS_OBSERVER)).to(LoggingInstallStatusObserver.class);
        bind(ProductInstaller.class).to(ProductInstallerImpl.class);
        bind(Long.class).annotatedWith(Names.named(UNINSTALL_STATUS_FACTOR)).toInstance(10000L);
        // Binds the exact object given to the constructor, so every consumer, including the
        // command container and the directory providers, sees the same configuration.
        bind(InstallConfiguration.class).toInstance(installConfiguration);
        bind(InstallConfigurationPersistence.class).to(InstallConfigurationPersistenceImpl.class);
        bind(InstalledProductDataVersion.class).to(InstalledProductDataVersionImpl.class);
        bind(XMLInstallationFileParser.class).to(XMLInstallationFileParserImpl.class);
        bind(ContentOptimizer.class).to(ContentOptimizerImpl.class);
        bind(ProductDownloader.class).to(ProductDownloaderImpl.class);
        bind(XMLParseStrategy.class).to(XMLParseStrategyForInstall.class);
        bind(InstallerDownloadInfoContainer.class).to(InstallerDownloadInfoContainerImpl.class);
        bind(InstallOptionProvider.class).to(InstallOptionProviderImpl.class);
        bind(ApplicationSpecificCommand.class).to(ApplicationSpecificCommandAdapter.class);
        bind(UsageDataCollector.class).to(NoOpUsageDataCollectorImpl.class);

        // Bindings from these modules join this one; if any key is bound twice across them,
        // injector creation fails.
        install(archiveModule);
        install(new CommandModule());
        install(new ServiceModule());
        install(new InputModule());
    }

    @Provides
    static InstalledProductDataFactory provideInstalledProductDataFactory(XMLParserFactory factory, ExecutorServiceManager manager, Platform platform, InstallConfiguration installConfiguration, IO io) {
        // Not scoped, so each injection creates a new factory that runs on the manager's
        // multi-threaded executor service.
        return new InstalledProductDataFactoryImpl(factory, manager.getMultiThreadedExecutorService(), platform, installConfiguration, io);
    }

    /**
     * Singleton, so every consumer in one injector, including InstallerFactoryImpl and
     * InstallerBuilderImpl, gets the same InstalledProductDataImpl.
     */
    @Singleton
    @Provides
    static InstalledProductData provideInstalledProductData(ProductContainer productContainer, ComponentContainer componentContainer, XMLParserFactory factory, ExecutorServiceManager manager, Platform platform, InstalledProductDataVersion version, IO io) {
        return new InstalledProductDataImpl(productContainer, componentContainer, factory, manager.getMultiThreadedExecutorService(), platform, version, io);
    }

    @Provides
    static DefaultDirectoryProvider provideDefaultDirectoryProvider(final Platform platform, final Registry registry, final InstallConfiguration installConfiguration) {
        // Decided on each injection: Windows gets the registry-aware provider, and other platforms
        // get one built without a Registry.
        if (platform.isWindows()) {
            return new DefaultDirectoryProviderWindows(registry, installConfiguration, platform);
        } else {
            return new DefaultDirectoryProviderNonWindows(installConfiguration, platform);
        }
    }

    @Provides
    static DownloaderBuilderFactory provideDownloaderBuilderFactory(Platform platform, ExecutorServiceManager taskExecutorService, AppLogger appLogger, com.mathworks.instutil.Downloader downloader, ProxyConfiguration proxyConfiguration, ProductDownloader productDownloader, ArchiveFactory archiveFactory, IO io, Properties properties, @Named(NO_DECODE_STREAM) ArchiveInputStreamExtractor archiveInputStreamExtractor, InstallerDownloadInfoContainer installerDownloadInfoContainer) {
        return new DownloaderBuilderFactoryImpl(platform, taskExecutorService, appLogger, downloader, proxyConfiguration, archiveInputStreamExtractor, productDownloader, archiveFactory, io, properties, installerDownloadInfoContainer);
    }

    @Provides
    static InstallerBuilder provideInstallerBuilder(Platform platform, ProductContainer productContainer, InstallerFactory installerFactory, InstalledProductData installedProductData, ExecutorServiceManager taskExecutorService, InstallConfiguration installConfiguration, InstallationInputFileFactory inputFileFactory, AppLogger appLogger) {
        // Only the architecture string from Platform is passed on, not the Platform object.
        return new InstallerBuilderImpl(platform.getArchString(), productContainer, installerFactory, installedProductData, taskExecutorService, inputFileFactory, appLogger, installConfiguration);
    }

    @Provides
    static InstallerFactory provideInstallerFactory(InstallOptionProvider installOptionProvider, @Named(PRE_INSTALLER) ProductInstaller preInstaller, ProductInstaller productInstaller, InstalledProductData installedProductData, @Named(POST_INSTALLER) ProductInstaller postInstaller, InstalledProductDataFactory installedProductDataFactory, ProductContainer productContainer, IO io, AppLogger appLogger) {
        // The three ProductInstallers are passed last, in the order pre-install, unnamed,
        // post-install.
        return new InstallerFactoryImpl(installOptionProvider, installedProductData, installedProductDataFactory, productContainer, io, appLogger, preInstaller, productInstaller, postInstaller);
    }

    @Provides
    @Named(PRE_INSTALLER)
    static ProductInstaller providePreInstaller(final CommandContainer commandContainer) {
        return new PreProductInstaller(commandContainer);
    }

    @Provides
    @Named(POST_INSTALLER)
    static ProductInstaller providePostInstaller(final CommandContainer commandContainer) {
        // Anonymous ProductInstaller that only runs commands: downloading and space calculation do
        // nothing, and progress is counted in commands.
        return new ProductInstaller() {
            @Override
            public void installProducts(String root, File tmpDownloadDir, File destFolder, InstallableProduct[] selectedProducts, InstallOption[] installOptions, InstallFlowControlHandler installFlowControlHandler, ComponentContainer componentContainer, InstallStatusObserver... observers) throws IOException, InterruptedException {
                // Update status so that caller knows we are performing post-install tasks
                for (final InstallStatusObserver observer : observers) {
                    observer.postInstall();
                }
                // getInstallUnits asks the container for the same list, so with N commands the
                // observers receive N updates of COMMAND_UNITS, matching the N * COMMAND_UNITS
                // total it reported.
                for (final Command command : commandContainer.getPostInstallCommands(installOptions, selectedProducts)) {
                    // An InterruptedException thrown here ends the loop before the next command
                    // runs; the boolean result is not used.
                    installFlowControlHandler.checkTaskState();
                    try {
                        command.execute(root, tmpDownloadDir, installFlowControlHandler);
                        // Progress is reported only after a command succeeds, so a failed command
                        // leaves the reported units short of the total.
                        update(observers);
                    } catch (final IOException e) {
                        // An IOException from one command goes to the handler and the loop moves
                        // on to the next command; other exceptions propagate to the caller.
                        installFlowControlHandler.exception(e);
                    }
                }
                // A last check after the loop, which also runs when there were no commands.
                installFlowControlHandler.checkTaskState();
            }

            @Override
            public void downloadProducts(String mapFile, File destination, InstallableProduct[] selectedProducts, InstallFlowControlHandler installFlowControlHandler, ComponentContainer componentContainer, InstallStatusObserver... observers) throws InterruptedException, IOException {
            }

            // Advances each observer by one command's worth of units.
            private void update(final InstallStatusObserver[] observers) {
                for (final InstallStatusObserver observer : observers) {
                    observer.updateUnits(PreProductInstaller.COMMAND_UNITS);
                }
            }

            @Override
            public long getInstallUnits(String root, File tmpDownloadDir, InstallableProduct[] selectedProducts, InstallableProduct[] installedProducts, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer componentContainer) {
                // For example, three post-install commands report 3 *
                // PreProductInstaller.COMMAND_UNITS.
                return commandContainer.getPostInstallCommands(installOptions, selectedProducts).length * PreProductInstaller.COMMAND_UNITS;
            }

            @Override
            public void uninstallProducts(final String rootPath, final File tmpDir, final InstallableProduct[] uninstalledProducts, final InstallOption[] uninstallOptions, final InstallFlowControlHandler installFlowControlHandler, ProductContainer productContainer, ComponentContainer componentContainer, final InstallStatusObserver... observers) throws IOException, InterruptedException {
                // Undoes the post-uninstall commands with the same check, update and error
                // handling as installProducts, but without a postInstall notification.
                for (final Command command : commandContainer.getPostUninstallCommands(uninstallOptions, uninstalledProducts)) {
                    installFlowControlHandler.checkTaskState();
                    try {
                        command.undo(rootPath, tmpDir, installFlowControlHandler);
                        update(observers);
                    } catch (final IOException e) {
                        installFlowControlHandler.exception(e);
                    }
                }
                installFlowControlHandler.checkTaskState();
            }

            @Override
            public long getUninstallUnits(String rootPath, File tmpPath, InstallableProduct[] product, InstallOption[] installOptions, ProductContainer productContainer, ComponentContainer componentContainer) {
                // Matches the number of commands that uninstallProducts undoes, each worth
                // COMMAND_UNITS.
                return commandContainer.getPostUninstallCommands(installOptions, product).length * PreProductInstaller.COMMAND_UNITS;
            }

            @Override
            public void calculateSpaceRequired(String platform, File file, InstallableProduct[] installedProducts, InstallableProduct[] uninstalledProducts, ProductContainer productContainer, ComponentContainer componentContainer, ComponentAggregator componentAggregator) {
            }
        };
    }

    @Provides
    static IO provideIO(FilePermissions filePermissions, SecurityOverride securityOverride) throws JNIException {
        // Each injection builds a new FileIO; a JNIException from its constructor reaches the
        // caller wrapped in Guice's provisioning error.
        return new FileIO(filePermissions, securityOverride);
    }

    @Provides
    static CommandContainer provideCommandContainer(final Platform platform,
                                                    final Properties coreProperties,
                                                    final CommandFactory commandFactory,
                                                    final ServiceFactory serviceFactory,
                                                    final InstallConfiguration installConfiguration,
                                                    final InstallConfigurationPersistence installConfigurationPersistence,
                                                    final IO io,
                                                    final InstallerRequirements installerRequirements) {
        // Takes the installation root from the root key of the core Properties; a missing key
        // passes null to CommandContainerImpl.
        final String rootPath = coreProperties.getProperty("root");
        return new CommandContainerImpl(rootPath, commandFactory, serviceFactory, installConfiguration, io, installConfigurationPersistence, installerRequirements, coreProperties, platform );
    }
}
