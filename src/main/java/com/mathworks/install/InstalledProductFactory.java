/*
 * Answers read-only queries about an installation folder: which customer-facing products are
 * installed there, and which products own a set of file paths. Each public call wraps its query in
 * a Task and hands it to InstallerWorkSpace. The workspace builds a fresh Guice injector for that
 * folder, gets InstalledProductData from it and runs the task. The injector puts overrides on top
 * of InstallModule that make the archive, download, proxy and admin-check services return nothing
 * or do nothing. Once the task has started, the workspace always shuts down the executor manager
 * and closes the logger it created, whether the task returns or throws.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.ProxyConfigurationVisitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Offers only static entry points; the private constructor stops anyone from creating an instance.
 */
public final class InstalledProductFactory {

    private InstalledProductFactory() {

    }

    /**
     * Returns null rather than throwing when the query fails with a checked exception; unchecked
     * exceptions still reach the caller. An empty collection means the folder was read but no
     * product in it was customer facing.
     */
    public static Collection<InstalledProduct> getInstalledProducts(final String matlabRoot) {

        final Task<Collection<InstalledProduct>> queryInstalledProductsTask = new
                Task<Collection<InstalledProduct>>() {
                    @Override
                    public Collection<InstalledProduct> execute(InstalledProductData fileList, File matlabRootFile) {
                        InstallableProduct[] installableProducts = fileList.getInstallableProds(matlabRootFile);
                        Collection<InstalledProduct> installedProducts = new ArrayList<>();
                        for (InstallableProduct installableProduct : installableProducts) {
                            // Products that are not customer facing are skipped, so the result can
                            // hold fewer entries than the array read above.
                            if (installableProduct.isCustomerFacing()) {
                                installedProducts.add(createInstalledProduct(installableProduct));
                            }
                        }
                        return installedProducts;
                    }
                };
        try {
            // Each call builds its own workspace and injector, so no loaded data survives from one
            // call to the next.
            return new InstallerWorkSpace<Collection<InstalledProduct>>().executeTask(queryInstalledProductsTask,
                    matlabRoot);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            return null;
        }
    }

    private static InstalledProduct createInstalledProduct(InstallableProduct installableProduct) {
        return new InstalledProduct(installableProduct);
    }

    /**
     * Unlike getInstalledProducts, this lets any exception from loading or lookup reach the
     * caller.
     */
    public static OwningProductResponse getOwningProducts(final String matlabRoot, final String[] filePaths)
            throws Exception {

        final Task<OwningProductResponse> owningProductResponseTask = new
                Task<OwningProductResponse>() {
                    @Override
                    public OwningProductResponse execute(InstalledProductData fileList, File matlabRootFile) throws
                            Exception {
                        // All file-list data for the root is loaded first, because the ownership
                        // lookup below reads from that loaded data.
                        fileList.loadAllData(matlabRootFile);

                        return fileList.getOwningFiles(matlabRootFile, filePaths);
                    }
                };

        return new InstallerWorkSpace<OwningProductResponse>().executeTask(owningProductResponseTask, matlabRoot);
    }

    /**
     * Environment for a single query, where V is the task's result type; it has no fields, and
     * everything lives in the injector built for that call.
     */
    private static class InstallerWorkSpace<V> {
        private static Injector createInjector(final File matlabRootFile) {
            // Modules.override keeps InstallModule's bindings except for the types bound below,
            // which replace them.
            return Guice.createInjector(
                    Modules.override(new InstallModule()).with(new AbstractModule() {
                        @Override
                        protected void configure() {
                            // Singleton scope gives every injection point in this injector the
                            // same manager, and that is the instance executeTask shuts down.
                            bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                            bind(AppLogger.class).toInstance(new AppLoggerImpl());
                            bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                            // The archive, extractor, downloader and proxy bindings here return
                            // null, false or zero, or do nothing, so a query through this injector
                            // opens, extracts and downloads nothing.
                            bind(ArchiveFactory.class).toInstance(new ArchiveFactory() {
                                @Override
                                public com.mathworks.install.archive.Archive createArchive(File archivePath)
                                        throws IOException {
                                    return null;
                                }
                            });
                            bind(ArchiveInputStreamExtractor.class).toInstance(new ArchiveInputStreamExtractor() {
                                @Override
                                public void extract(InputStream archiveInput, File destination,
                                                    InstallFlowControlHandler controlHandler,
                                                    InstallStatusObserver... statusObservers)
                                        throws IOException, InterruptedException {
                                }
                            });
                            // Every check answers false, so code that asks whether the user is an
                            // admin or whether MATLAB is running always gets no.
                            bind(InstallerRequirements.class).toInstance(new InstallerRequirements() {
                                @Override
                                public boolean userIsAdmin() {
                                    return false;
                                }

                                @Override
                                public boolean isSpecificMatlabRunningForUser(String matlabPath,
                                                                              ExecutorService executorService) {
                                    return false;
                                }

                                @Override
                                public boolean anyMatlabRunning() {
                                    return false;
                                }

                                @Override
                                public boolean isRunningInEmulationMode() {
                                    return false;
                                }
                            });
                            bind(com.mathworks.instutil.Downloader.class).toInstance(new com.mathworks.instutil.Downloader() {

                                @Override
                                public long download(ProxyConfiguration proxyConfig, URL source, File destination,
                                                     IOObserver... observers) throws InterruptedException, IOException {
                                    return 0;
                                }

                            });
                            bind(ProxyConfiguration.class).toInstance(new ProxyConfiguration() {

                                @Override
                                public boolean accept(ProxyConfigurationVisitor proxyConfigurationVisitor) {
                                    return false;
                                }

                                @Override
                                public Proxy findProxyForURL(URL url) {
                                    return null;
                                }

                            });
                        }

                        // Guice calls this method for each injection of Machine because it has no
                        // scope; a JNIException thrown here fails the lookup that needed the
                        // Machine.
                        @Provides
                        Machine providesMachine() throws JNIException {
                            return new MachineInfo(matlabRootFile.getAbsolutePath());
                        }
                    }));
        }

        /**
         * The steps run in a fixed order: build the injector, fetch the data, executor and logger,
         * run the task, then clean up. The getInstance calls sit outside the try block, so a
         * failure there skips the cleanup.
         */
        private V executeTask(Task<V> task, String matlabRoot) throws Exception {
            final File matlabRootFile = new File(matlabRoot);
            final Injector injector = createInjector(matlabRootFile);
            final InstalledProductData installedProducts = injector.getInstance(InstalledProductData.class);
            final ExecutorServiceManager executorService = injector.getInstance(ExecutorServiceManager.class);
            final AppLogger appLogger = injector.getInstance(AppLogger.class);
            try {
                return task.execute(installedProducts, matlabRootFile);
            } finally {
                // Runs in finally so the executor threads and the log are released even when the
                // task throws; the executor is shut down and awaited before the logger closes.
                executorService.shutdownAndAwaitTermination();
                appLogger.close();
            }
        }
    }

    /**
     * Unit of work run against the injected data, where fileList is the InstalledProductData and
     * matlabRootFile is the folder being queried.
     */
    private interface Task<V> {
        V execute(InstalledProductData fileList, File matlabRootFile) throws Exception;
    }
}
