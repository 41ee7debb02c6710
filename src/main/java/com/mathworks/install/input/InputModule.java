/*
 * Guice module that wires the input package. It binds the file factory and the default product
 * archive factory, and builds the ComponentSourceFactory from the "root" entry of the injected
 * Properties.
 */
package com.mathworks.install.input;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.instutil.IO;

import java.util.Properties;

public final class InputModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(InstallationInputFileFactory.class).to(InstallationInputFileFactoryImpl.class);
        bind(ProductArchiveFactory.class).to(DefaultProductArchiveFactory.class);
    }

    @Provides
    static ComponentSourceFactory provideComponentSourceFactory(Properties properties,
                                                                ArchiveInputStreamExtractor componentFileExtractor,
                                                                IO io) {
        // getProperty returns null when "root" is absent, and that null is passed on unchanged.
        String root = properties.getProperty("root");
        return new ComponentSourceFactoryImpl(componentFileExtractor,
                io,
                root);
    }
}
