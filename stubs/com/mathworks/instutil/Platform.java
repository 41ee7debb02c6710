/* Stand-in for the maker's instutil library: facts about the running platform. */
package com.mathworks.instutil;

public interface Platform {
    String getArchString();

    int getMaxPathLength();

    boolean isMac();

    boolean isWindows();
}
