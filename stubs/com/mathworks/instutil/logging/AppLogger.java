/* Stand-in for the maker's instutil library: the installer's log. */
package com.mathworks.instutil.logging;

public interface AppLogger {
    void logMsg(String message);

    void debugMsg(String message);

    String getPath();

    void close();
}
