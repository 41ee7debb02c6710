/*
 * Builds the Guice injectors and on-disk archives that the installer tests run against.
 * createInjector overrides the project's InstallModule with test bindings for the platform,
 * properties, requirements and proxy. buildInstaller then reads a folder of product archives
 * through that injector's InstallerBuilder and builds an installer for the given product numbers.
 * ProductSpec and Component describe a product and its components, and writeArchive turns them
 * into a zip holding the product, platform and component XML, the component zips and a contents
 * list. Every zip goes through the shared zip method, which gives byte-identical output for the
 * same entries. FlowHandler and RecordingObserver stand in for the caller during a run and keep
 * what they receive for the assertions.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Scopes;
import com.google.inject.util.Modules;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.install.status.InstallStatusObserverAdapter;
import com.mathworks.instutil.DefaultSecurityOverrideImpl;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.DownloaderImpl;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.ExecutorServiceManagerImpl;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.SecurityOverride;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.instutil.logging.AppLoggerImpl;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.ProxyConfigurationVisitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * The caller's part of the tests (configuration, requirements, flow handler, observers, proxy, properties),
 * joined to the project's modules as {@code InstalledProductFactory} joins them, and the product archives
 * the tests read.
 */
public final class InstallerTestSupport {
    /**
     * Release family and platform string written into every product and component XML built below.
     */
    static final String RELEASE = "R2020a";
    static final String ARCH = "glnxa64";
    /**
     * Fixed modification time, in milliseconds, given to every zip entry, so that zipping the same
     * entries twice yields the same bytes; Component.xml relies on this when it records the
     * archive size.
     */
    private static final long ENTRY_TIME = 1577836800000L;

    /**
     * Only static members and nested types; the class is never instantiated.
     */
    private InstallerTestSupport() {
    }

    /**
     * Uses a new PlatformImpl and the default TestConfiguration; the full overload explains the
     * properties.
     */
    static Injector createInjector(final File installerRoot, final String... properties) {
        return createInjector(new PlatformImpl(), installerRoot, properties);
    }

    /** The injector the caller makes for the platform: the installer's root and its other properties (name, value, ...). */
    public static Injector createInjector(final Platform platform, final File installerRoot, final String... properties) {
        return createInjector(platform, new TestConfiguration(), installerRoot, properties);
    }

    public static Injector createInjector(final Platform platform, final InstallConfiguration configuration,
                                          final File installerRoot, final String... properties) {
        final Properties installerProperties = new Properties();
        // The bound Properties start with root set to the absolute path of installerRoot, the same
        // path that Machine gets below.
        installerProperties.setProperty("root", installerRoot.getAbsolutePath());
        // Properties come as name/value pairs, so ("bat", "true") sets bat=true; an odd count
        // throws ArrayIndexOutOfBoundsException at the last name. Because root is set first, a
        // pair named root replaces it.
        for (int i = 0; i < properties.length; i += 2) {
            installerProperties.setProperty(properties[i], properties[i + 1]);
        }
        // Modules.override lets each binding in the anonymous module replace the InstallModule
        // binding for the same type, while InstallModule's other bindings stay as they are; the
        // configuration passed in goes to InstallModule.
        return Guice.createInjector(Modules.override(new InstallModule(configuration)).with(new AbstractModule() {
            @Override
            protected void configure() {
                bind(Platform.class).toInstance(platform);
                // Singleton scope gives one ExecutorServiceManager per injector, shared by every
                // object that the injector builds.
                bind(ExecutorServiceManager.class).to(ExecutorServiceManagerImpl.class).in(Scopes.SINGLETON);
                bind(AppLogger.class).toInstance(new AppLoggerImpl());
                bind(SecurityOverride.class).toInstance(new DefaultSecurityOverrideImpl());
                bind(Downloader.class).to(DownloaderImpl.class);
                bind(Machine.class).toInstance(new MachineInfo(installerRoot.getAbsolutePath()));
                bind(Properties.class).toInstance(installerProperties);
                // Requirements that report a non-admin user, no running instance and no emulation
                // mode.
                bind(InstallerRequirements.class).toInstance(new TestRequirements());
                // Direct connections only: every URL maps to Proxy.NO_PROXY, and accept returns
                // false without calling the visitor.
                bind(ProxyConfiguration.class).toInstance(new ProxyConfiguration() {
                    @Override
                    public boolean accept(ProxyConfigurationVisitor visitor) {
                        return false;
                    }

                    @Override
                    public Proxy findProxyForURL(URL url) {
                        return Proxy.NO_PROXY;
                    }
                });
            }
        }));
    }

    /** Reads the archives in the folder with the builder of the injector and builds the installer for the key's products. */
    static Installer buildInstaller(final Injector injector, final File archives, final int... productNumbers) throws Exception {
        // The builder reads only the one given folder, and reading is finished before
        // buildInstaller is called with a key made by fikFor for the given numbers.
        final InstallerBuilder builder = injector.getInstance(InstallerBuilder.class);
        builder.startReadingArchives(new File[]{archives});
        builder.finishReadingArchives();
        return builder.buildInstaller(fikFor(productNumbers));
    }

    /** "name version" of each product. */
    static List<String> names(final Product... products) {
        // Keeps argument order, so products Alpha 1.0 and Beta 2.0 give the list Alpha 1.0, Beta
        // 2.0.
        final List<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.getName() + ' ' + product.getVersion());
        }
        return names;
    }

    /**
     * A validated key named test that carries the given product numbers, with both flags false.
     */
    static ValidatedFik fikFor(final int... productNumbers) {
        return new ValidatedFikImpl("test", false, false, productNumbers);
    }

    /** The caller's configuration: professional products, the symbolic link to bin/alpha, the classpath and its own persistence. */
    public static class TestConfiguration extends InstallConfigurationAdapter {
        /**
         * Only the usage professional is supported, and that is the usage ProductSpec writes by
         * default; a spec whose usage field is changed to anything else is not supported.
         */
        @Override
        public boolean isSupported(final String usage) {
            return "professional".equals(usage);
        }

        @Override
        public Command[] createSymbolicLinkCommands(final Product[] products, final String arch, final InstallOption option, final CommandFactory factory) {
            // One link named alpha for the given option, whatever the products or arch.
            return new Command[]{factory.createSymbolicLinkCommand(option, "alpha")};
        }

        @Override
        public Command[] createInstallUninstallerCommands(final String arch, final String uninstallerName, final Product[] products,
                                                          final CommandFactory factory, final InstallConfigurationPersistence persistence) {
            // Passes this configuration itself to the command, to be written through the given
            // persistence.
            return new Command[]{factory.createWriteInstallConfigurationCommand(persistence, this)};
        }

        @Override
        public Command[] getPostInstallCommands(final String arch, final Product[] products, final CommandFactory factory,
                                                final ServiceFactory serviceFactory, final IO io, final Properties properties) {
            // A single post-install command that generates the classpath; the other arguments are
            // not used.
            return new Command[]{factory.createGenerateClasspathCommand()};
        }
    }

    /**
     * Answers no to every check: not admin, no instance running for the user or at all, and no
     * emulation mode.
     */
    private static final class TestRequirements implements InstallerRequirements {
        @Override
        public boolean userIsAdmin() {
            return false;
        }

        @Override
        public boolean isSpecificMatlabRunningForUser(final String username, final ExecutorService executorService) {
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
    }

    /** Lets the task go on, or stops it at the given check; records what it is told. */
    public static final class FlowHandler implements InstallFlowControlHandler {
        /**
         * Throwables from exception() and alert(Exception), in arrival order; alerts holds
         * messages, with the two-argument form stored as title: text.
         */
        final List<Throwable> exceptions = new ArrayList<>();
        final List<String> alerts = new ArrayList<>();
        /**
         * How many more calls to checkTaskState succeed before one throws; every call decrements
         * it.
         */
        private int checksBeforeCancel;

        public FlowHandler() {
            // Integer.MAX_VALUE leaves room for that many checks, so a run with this handler is
            // not cancelled in practice.
            this(Integer.MAX_VALUE);
        }

        FlowHandler(final int checksBeforeCancel) {
            this.checksBeforeCancel = checksBeforeCancel;
        }

        @Override
        public boolean shouldRetry(final String title, final String retryMessage, final Throwable exception) {
            // Never retries, so a failure that asks for a retry is not repeated.
            return false;
        }

        @Override
        public boolean checkTaskState() throws InterruptedException {
            // Post-decrement compares before counting down. With 2, the first call sees 2 and the
            // second sees 1, and both return true; the third sees 0 and throws
            // InterruptedException. So exactly n checks pass, and a value of 0 or less throws on
            // the first call.
            if (checksBeforeCancel-- <= 0) {
                throw new InterruptedException("cancelled");
            }
            return true;
        }

        @Override
        public void alert(final String message) {
            alerts.add(message);
        }

        @Override
        public void exception(final Throwable exception) {
            exceptions.add(exception);
        }

        @Override
        public void alert(final String title, final String textMessage) {
            alerts.add(title + ": " + textMessage);
        }

        @Override
        public void alert(final Exception exception) {
            exceptions.add(exception);
        }

        @Override
        public void logMsg(final String message) {
        }

        @Override
        public void exitImmediately(final Throwable exception) throws InterruptedException {
            // Turns the request to exit into an InterruptedException that carries the exception's
            // message.
            throw new InterruptedException(exception.getMessage());
        }
    }

    /**
     * Records status callbacks: product and component changes and finished go into events as
     * strings, files go into files, and units holds the sum of all unit updates.
     */
    static final class RecordingObserver extends InstallStatusObserverAdapter {
        final List<String> events = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        long units;

        @Override
        public void addProduct(final String productName) {
            events.add("addProduct " + productName);
        }

        @Override
        public void removeProduct(final String productName) {
            events.add("removeProduct " + productName);
        }

        @Override
        public void addComponent(final String componentName) {
            events.add("addComponent " + componentName);
        }

        @Override
        public void removeComponent(final String componentName) {
            events.add("removeComponent " + componentName);
        }

        @Override
        public void addFile(final File file) {
            files.add(file);
        }

        @Override
        public void removeFile(final File file) {
            // Removed files go into the same list as added ones.
            files.add(file);
        }

        @Override
        public void updateUnits(final long units) {
            // Adds to the running total, so updates of 3 and then 4 leave 7.
            this.units += units;
        }

        @Override
        public void finished() {
            events.add("finished");
        }
    }

    /** A component: its archive's files (path to content) and its download size. */
    static final class Component {
        /**
         * name is used in the component XML and for the archive's file name, name.zip.
         */
        final String name;
        final String version;
        /**
         * Insertion order is kept, so the archive's entries follow the order in which the pairs
         * were given.
         */
        final Map<String, String> files = new LinkedHashMap<>();

        Component(final String name, final String version, final String... pathsAndContents) {
            this.name = name;
            this.version = version;
            // Arguments alternate path then content, so ("bin/alpha", "echo") gives one file; an
            // odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                files.put(pathsAndContents[i], pathsAndContents[i + 1]);
            }
        }

        String fileName() {
            return name + ".zip";
        }

        /**
         * Encodes each content as UTF-8 and zips it; since zip is deterministic, repeated calls
         * give the same bytes.
         */
        byte[] archive() throws IOException {
            final Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Map.Entry<String, String> file : files.entrySet()) {
                entries.put(file.getKey(), file.getValue().getBytes(StandardCharsets.UTF_8));
            }
            return zip(entries);
        }

        /**
         * numFiles is the file count, and size is the length of the zip that archive() builds.
         * That length equals the length of the zip writeArchive stores, because both come from the
         * same deterministic zip. uncompressedBytes is a fixed 1000 and is not measured.
         */
        String xml() throws IOException {
            return "<componentData><component>"
                    + "<componentName>" + name + "</componentName>"
                    + "<componentBaseName>" + name + "</componentBaseName>"
                    + "<componentFileName>" + fileName() + "</componentFileName>"
                    + "<componentVersion>" + version + "</componentVersion>"
                    + "<platformList><platform>" + ARCH + "</platform></platformList>"
                    + "<numFiles>" + files.size() + "</numFiles>"
                    + "<releaseFamily>" + RELEASE + "</releaseFamily>"
                    + "<type>common</type>"
                    + "<size>" + archive().length + "</size>"
                    + "<uncompressedBytes>" + 1000 + "</uncompressedBytes>"
                    + "</component></componentData>";
        }
    }

    /** A product: what its product XML says, and its components. */
    static final class ProductSpec {
        final String name;
        final int number;
        final String version;
        /**
         * release, usage and requiredProduct are not final, so a test can change them before
         * productXml or writeArchive is called; by default a spec is professional, uses the shared
         * release and requires nothing.
         */
        String release = RELEASE;
        String usage = "professional";
        String requiredProduct = "";
        /**
         * Components in the order they appear in dependsOn and in the written archive.
         */
        final Component[] components;

        ProductSpec(final String name, final int number, final String version, final Component... components) {
            this.name = name;
            this.number = number;
            this.version = version;
            this.components = components;
        }

        /**
         * Only the last required product is kept, because each call replaces requiredProduct;
         * returning this allows chaining, as in new ProductSpec(...).requires(base).
         */
        ProductSpec requires(final ProductSpec required) {
            requiredProduct = "<product>" + coreData(required) + "</product>";
            return this;
        }

        /**
         * Fields shared by the product XML, the platform XML and the required-product entry; it
         * reads the given spec's own release field, so a required product is described with its
         * own release.
         */
        private static String coreData(final ProductSpec product) {
            return "<productName>" + product.name + "</productName>"
                    + "<productNumber>" + product.number + "</productNumber>"
                    + "<productVersion>" + product.version + "</productVersion>"
                    + "<isControllingProduct>true</isControllingProduct>"
                    + "<releaseFamily>" + product.release + "</releaseFamily>"
                    + "<platformList><platform>" + ARCH + "</platform></platformList>";
        }

        /**
         * Lists each component by its zip file name (name.zip) rather than its plain name, with
         * its version and platform; a spec with no components gives an empty dependsOn element.
         */
        private String dependsOn() {
            final StringBuilder builder = new StringBuilder("<dependsOn>");
            for (Component component : components) {
                builder.append("<component><name>").append(component.fileName()).append("</name><version>")
                        .append(component.version).append("</version><platformList><platform>").append(ARCH)
                        .append("</platform></platformList></component>");
            }
            return builder.append("</dependsOn>").toString();
        }

        String productXml() {
            // requiredProducts stays an empty element unless requires was called.
            return "<productData>" + coreData(this) + dependsOn()
                    + "<requiredProducts>" + requiredProduct + "</requiredProducts>"
                    + "<installerUsage><usage>" + usage + "</usage></installerUsage></productData>";
        }

        String additionalComponentsXml() {
            // Platform XML that carries the core data with an empty dependsOn.
            return "<productAdditionalComps>" + coreData(this) + "<dependsOn/></productAdditionalComps>";
        }

        /** Writes {@code <folder>/<name>.zip}: its mwcontents file, the product and component XML and the component archives. */
        File writeArchive(final File folder) throws IOException {
            // Example: name Alpha and version 1.0 give base alpha_1.0, so alpha_1.0.zip holds
            // alpha_1.0_product.xml, alpha_1.0_glnxa64.xml and mwcontents_alpha_1.0.xml.
            final String base = name.toLowerCase() + '_' + version;
            final Map<String, byte[]> entries = new LinkedHashMap<>();
            final StringBuilder contents = new StringBuilder("<contents>");
            entries.put(base + "_product.xml", bytes(productXml()));
            entries.put(base + "_" + ARCH + ".xml", bytes(additionalComponentsXml()));
            contents.append("<definitions>").append(base).append("_product.xml</definitions>");
            contents.append("<definitions>").append(base).append('_').append(ARCH).append(".xml</definitions>");
            // Each component adds its XML and its zip; the contents list names the XML as a
            // definition and the zip as a component file.
            for (Component component : components) {
                entries.put(component.name + "_component.xml", bytes(component.xml()));
                entries.put(component.fileName(), component.archive());
                contents.append("<definitions>").append(component.name).append("_component.xml</definitions>");
                contents.append("<componentFiles>").append(component.fileName()).append("</componentFiles>");
            }
            // The contents file is put last because its text is complete only after the loop.
            entries.put("mwcontents_" + base + ".xml", bytes(contents.append("</contents>").toString()));
            final File archive = new File(folder, base + ".zip");
            // The folder is created if needed, and an existing archive with the same name is
            // overwritten.
            Files.createDirectories(folder.toPath());
            Files.write(archive.toPath(), zip(entries));
            return archive;
        }
    }

    static byte[] bytes(final String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A zip of the given entries, the same bytes each time; entries under bin/ are executable (mode 0755), the others 0644. */
    static byte[] zip(final Map<String, byte[]> entries) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed by try-with-resources before toByteArray is called, so the zip's
        // central directory is part of the bytes returned.
        try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream((OutputStream) bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                final ZipArchiveEntry zipEntry = new ZipArchiveEntry(entry.getKey());
                // The mode includes the regular-file type bits. Only paths that start with bin/
                // get execute permission, so bin/alpha does but lib/bin/x does not.
                zipEntry.setUnixMode(entry.getKey().startsWith("bin/") ? 0100755 : 0100644);
                // A fixed time keeps the output independent of when the code runs.
                zipEntry.setTime(ENTRY_TIME);
                zip.putArchiveEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }
}
