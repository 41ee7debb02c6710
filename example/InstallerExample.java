/*
 * Wires the installer core together with Guice and drives it once from the command line. The first
 * argument is a folder of archives, the second a FIK, and an optional third is an installation
 * folder. InstallModule supplies the base bindings, and a local module overrides some of them with
 * fixed answers. The builder reads the archives, then validates the key and builds an Installer
 * whose products are printed; a failure at either step is printed and the run goes on. Finally the
 * products installed in the third folder, if given, are listed, and the shared executor manager is
 * shut down.
 */
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.mathworks.install.AvailableProduct;
import com.mathworks.install.CorruptedArchivesException;
import com.mathworks.install.InstallConfigurationAdapter;
import com.mathworks.install.InstallModule;
import com.mathworks.install.InstalledProduct;
import com.mathworks.install.InstalledProductFactory;
import com.mathworks.install.Installer;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.DownloaderImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.ProxyConfigurationVisitor;

import java.io.File;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * The installer core as a caller uses it: InstallExample <folder of product archives> <file installation key> [<installation folder>].
 */
public final class InstallerExample {

    /** The caller's configuration: it supports the professional products. */
    public static final class ExampleConfiguration extends InstallConfigurationAdapter {
        /**
         * Accepts only the exact string professional. A null usage gives false because equals is
         * called on the literal.
         */
        @Override
        public boolean isSupported(String usage) {
            return "professional".equals(usage);
        }
    }

    /**
     * Fewer than two arguments end the run with ArrayIndexOutOfBoundsException, because args[0]
     * and args[1] are read without a length check.
     */
    public static void main(String[] args) throws Exception {
        File archives = new File(args[0]);
        // Modules.override makes each binding in the anonymous module replace the InstallModule
        // binding for the same type, so these fixed objects win.
        Injector injector = Guice.createInjector(Modules.override(new InstallModule(new ExampleConfiguration())).with(new AbstractModule() {
            @Override
            protected void configure() {
                Properties properties = new Properties();
                // The archive folder is stored under the key root as an absolute path, so a
                // relative argument is resolved against the working directory at this point.
                properties.setProperty("root", archives.getAbsolutePath());
                bind(Properties.class).toInstance(properties);
                // Singleton scope gives one manager per injector, so the manager shut down at the
                // end is the same one that every injected object received.
                bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                bind(AppLogger.class).toInstance(new AppLoggerImpl());
                bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                // Unscoped, so each injection point gets a new DownloaderImpl.
                bind(Downloader.class).to(DownloaderImpl.class);
                bind(Machine.class).toInstance(new MachineInfo(archives.getAbsolutePath()));
                // Answers false to every requirement check: no admin rights, nothing running for
                // any user, and no emulation mode.
                bind(InstallerRequirements.class).toInstance(new InstallerRequirements() {
                    public boolean userIsAdmin() {
                        return false;
                    }

                    public boolean isSpecificMatlabRunningForUser(String username, ExecutorService executorService) {
                        return false;
                    }

                    public boolean anyMatlabRunning() {
                        return false;
                    }

                    public boolean isRunningInEmulationMode() {
                        return false;
                    }
                });
                // These proxy settings accept no visitor and send every URL direct through
                // Proxy.NO_PROXY.
                bind(ProxyConfiguration.class).toInstance(new ProxyConfiguration() {
                    public boolean accept(ProxyConfigurationVisitor visitor) {
                        return false;
                    }

                    public Proxy findProxyForURL(URL url) {
                        return Proxy.NO_PROXY;
                    }
                });
            }
        }));

        InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        // Reading of the single archive folder starts here and is completed by
        // finishReadingArchives, which reports the archives that failed.
        builder.startReadingArchives(new File[]{archives});
        try {
            builder.finishReadingArchives();
            System.out.println("Read the installation sources in " + archives);
        } catch (CorruptedArchivesException e) {
            // Only the failed files are printed, not their exceptions, and execution carries on to
            // the key check regardless.
            System.out.println("Corrupted installation sources: " + e.getCorruptedArchives().keySet());
        }
        // Any exception from validating the key, building the installer or listing products ends
        // up in this handler. UnsatisfiedLinkError is an Error rather than an Exception, so it has
        // to be named separately for a missing native library to end only this step.
        try {
            Installer installer = builder.buildInstaller(builder.validateFik(args[1]));
            for (AvailableProduct product : installer.getAvailableProducts()) {
                System.out.println("Product found: " + product.getName() + " " + product.getVersion());
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            System.out.println("The file installation key was refused: " + e);
        }
        // The installation folder is optional; without a third argument this listing is skipped.
        if (args.length > 2) {
            // args[2] is passed exactly as given, unlike the archive folder, which was made
            // absolute.
            Collection<InstalledProduct> installed = InstalledProductFactory.getInstalledProducts(args[2]);
            System.out.println("Products installed in " + args[2] + ": " + installed.size());
            for (InstalledProduct product : installed) {
                System.out.println("  " + product.getName() + " " + product.getVersion() + " (" + product.getRelease() + ")");
            }
        }
        // Shuts down the singleton executor manager and waits for its tasks to terminate before
        // main returns.
        injector.getInstance(ExecutorServiceManager.class).shutdownAndAwaitTermination();
    }
}
