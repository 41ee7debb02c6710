/*
 * Read-only view of one product's identity: name, number, version, architecture, release family,
 * release description and controlling flag.
 */
package com.mathworks.install;

/* Stores information for one product */

public interface Product {

    String getName();

    int getProductNumber();

    String getVersion();

    boolean isControlling();

    String getNameVersionReleaseAndReleaseDescription();

    String getArchitecture();

    String getReleaseFamily();

    String getReleaseDescription();
}
