/*
 * Declares the definition, component file and manifest names found in an input.
 */
package com.mathworks.install.input;

public interface Contents {
    String[] getDefinitions();

    String[] getComponentFiles();

    String[] getManifests();
}
