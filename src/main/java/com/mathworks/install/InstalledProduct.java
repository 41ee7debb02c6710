/*
 * Captures a read-only snapshot of an installable product's name, number, version, release family
 * and release description. The values are copied once in the constructor, so later changes to the
 * source product's release strings are not reflected here.
 */
package com.mathworks.install;

public class InstalledProduct {
    private final String name;
    private final int number;
    private final String version;
    private final String release;
    private final String releaseDescription;

    InstalledProduct(final InstallableProduct product) {
        name = product.getProductData().getName();
        number = product.getProductData().getProductNumber();
        version = product.getProductData().getVersion();
        release = product.getReleaseFamily();
        releaseDescription = product.getReleaseDescription();
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getRelease() {
        return release;
    }

    public String getReleaseDescription() {
        return releaseDescription;
    }
}
