/*
 * Declares a named entry whose subkey and value are both derived from an installation root.
 */
package com.mathworks.install;

public interface RegisterAppPath {
    String getSubKey(String installationRoot);

    String getName();

    String getKeyVal(String installationRoot);
}
