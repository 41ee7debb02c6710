/*
 * Immutable holder of one product's fields. It keeps Object's identity-based equals and hashCode,
 * so two instances with equal fields are different map keys. ProductContainerImpl relies on its
 * createProduct cache to hand out one instance per field combination.
 */
package com.mathworks.install;

final class ProductImpl implements Product {
    
    private final String name;
    private final int number;
    private final String version;
    private final boolean controllingProduct;
    private final String arch;
    private final String release;
    private final String releaseDescription;

    ProductImpl(final String name, 
    	final int number, 
    	final String version, 
    	final boolean controllingProduct, 
    	final String arch, 
    	final String release, 
    	final String releaseDescription) {
        this.name = name;
        this.number = number;
        this.version = version;
        this.controllingProduct = controllingProduct;
        this.arch = arch;
        this.release = release;
        this.releaseDescription = releaseDescription;
    }

    public String getName() {
        return name;
    }

    public int getProductNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public boolean isControlling() {
    	return controllingProduct;
    }

    public String getNameVersionReleaseAndReleaseDescription() {
        // Joins four fields with single spaces, e.g. name "Foo", version "2.1", release "R2" and
        // description "GA" give "Foo 2.1 R2 GA"; architecture and number are left out.
        return name + ' ' + version + ' ' + release + ' ' + releaseDescription;
    }

    public String getArchitecture() {
	return arch;
    }

    /**
     * The release family is the release string given at construction.
     */
    public String getReleaseFamily() {
	return release;
    }

    public String getReleaseDescription() {
    	return releaseDescription;
    }
}
