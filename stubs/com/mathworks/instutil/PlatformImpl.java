/* Stand-in for the maker's instutil library: reads the running platform from system properties. */
package com.mathworks.instutil;

import java.util.Locale;

public class PlatformImpl implements Platform {
    private final String osName;

    public PlatformImpl() {
        osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public String getArchString() {
        if (isWindows()) {
            return "32".equals(System.getProperty("sun.arch.data.model")) ? "win32" : "win64";
        }
        return isMac() ? "maci64" : "glnxa64";
    }

    @Override
    public int getMaxPathLength() {
        // On Windows: the longest system PATH value the installer will write.
        return isWindows() ? 2047 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isMac() {
        return osName.startsWith("mac");
    }

    @Override
    public boolean isWindows() {
        return osName.startsWith("windows");
    }
}
