/* Stand-in for the maker's instutil library: loads <root>/bin/<arch>/<library> with System.load. */
package com.mathworks.instutil;

import java.io.File;
import java.util.Properties;

public class MWNativeLibraryLoaderImpl implements MWNativeLibraryLoader {
    private final Properties installerProperties;
    private final Platform platform;

    public MWNativeLibraryLoaderImpl(Properties installerProperties, Platform platform) {
        this.installerProperties = installerProperties;
        this.platform = platform;
    }

    @Override
    public void load(String libraryName) throws JNIException {
        File folder = new File(new File(installerProperties.getProperty("root", ""), "bin"), platform.getArchString());
        try {
            System.load(new File(folder, System.mapLibraryName(libraryName)).getAbsolutePath());
        } catch (Throwable t) {
            throw new JNIException(t);
        }
    }
}
