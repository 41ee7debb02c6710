/*
 * Records which InstallConfiguration implementation an installation used and recreates it later.
 * write stores the object's fully qualified class name under the key installConfiguration in the
 * file uninstall/bootstrap.properties beneath the given folder. load(File) reads that file back,
 * and both load overloads turn a class name into an instance through a fresh Guice injector.
 * load(File) finds the file only after write has run for the same folder.
 */
package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public final class InstallConfigurationPersistenceImpl implements InstallConfigurationPersistence {

    private static final String INSTALL_CONFIGURATION_KEY = "installConfiguration";
    private static final String BOOTSTRAP_PROPERTY_FILE_NAME = "bootstrap.properties";
    private static final String INSTALL_DATA_FOLDER_NAME = "uninstall";

    @Override
    public void write(final InstallConfiguration installConfiguration,
                      final File uninstallFilesFolderPath) throws IOException {
        storeProperties(createPropertiesWithInstallConfigurationClassName(installConfiguration), uninstallFilesFolderPath);
    }

    private static void storeProperties(final Properties props, File uninstallFilesFolderPath) throws IOException {
        File propertiesFolder = getBootstrapPropertiesFolder(uninstallFilesFolderPath);
        File outputFile = getBootstrapPropertiesFile(propertiesFolder);
        // Creates the uninstall folder and any missing parents; the boolean result is ignored, so
        // a failure here surfaces as an exception from the FileOutputStream constructor.
        propertiesFolder.mkdirs();
        FileOutputStream outputStream = null;
        try {
            // Clears a read-only flag on an existing file so it can be replaced; on a file that
            // does not exist yet this has no effect.
            outputFile.setWritable(true);
            outputStream = new FileOutputStream(outputFile);
            // Writes in java.util.Properties format with no caller comment line, replacing any
            // earlier content of the file.
            props.store(outputStream, null);
        } finally {
            // Closes the stream whether or not store failed, swallowing close errors; it also
            // accepts the null left behind when the constructor threw.
            IOUtils.closeQuietly(outputStream);
        }
    }

    private static Properties createPropertiesWithInstallConfigurationClassName(final InstallConfiguration installConfiguration) {
        Properties props = createProperties();
        // Stores the runtime class, not the interface, e.g. an InstallConfigurationAdapter
        // instance is saved as com.mathworks.install.InstallConfigurationAdapter.
        props.setProperty(INSTALL_CONFIGURATION_KEY, installConfiguration.getClass().getName());
        return props;
    }

    private static File getBootstrapPropertiesFile(File propertiesFolder) {
        return new File(propertiesFolder, BOOTSTRAP_PROPERTY_FILE_NAME);
    }

    private static Properties createProperties() {
        return new Properties();
    }

    @Override
    public InstallConfiguration load(final File uninstallFilesFolderLocation) throws IOException, ClassNotFoundException {
        final Properties props = createProperties();
        loadProperties(props, uninstallFilesFolderLocation);
        final String className = getInstallConfigurationClassName(props);
        return createInstallConfigurationFromClassName(className);
    }

    @Override
    public InstallConfiguration load(final String icClassName) throws ClassNotFoundException {
        return createInstallConfigurationFromClassName(icClassName);
    }

    private static InstallConfiguration createInstallConfigurationFromClassName(final String className) throws ClassNotFoundException {
        // An unknown name throws ClassNotFoundException, and a class not implementing
        // InstallConfiguration throws ClassCastException; a null name, as when the key is absent
        // from the file, makes Class.forName throw NullPointerException.
        final Class<? extends InstallConfiguration> installConfigurationClass = Class.forName(className).asSubclass(InstallConfiguration.class);
        // Each call builds a separate injector whose only explicit binding maps the interface to
        // the loaded class, so Guice builds it through an injectable constructor and separate
        // calls yield separate instances.
        final Injector injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(InstallConfiguration.class).to(installConfigurationClass);
            }
        });
        return injector.getInstance(InstallConfiguration.class);
    }

    private static String getInstallConfigurationClassName(final Properties props) {
        return props.getProperty(INSTALL_CONFIGURATION_KEY);
    }

    private static void loadProperties(Properties properties, File uninstallFilesFolderLocation) throws IOException {
        // Uses the same uninstall/bootstrap.properties path that storeProperties writes; a missing
        // file makes the FileInputStream constructor throw FileNotFoundException, which load
        // passes on as an IOException.
        final File propertiesFile = getBootstrapPropertiesFile(getBootstrapPropertiesFolder(uninstallFilesFolderLocation));
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(propertiesFile);
            properties.load(fileInputStream);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    private static File getBootstrapPropertiesFolder(File basePath) {
        return new File(basePath, INSTALL_DATA_FOLDER_NAME);
    }
}
