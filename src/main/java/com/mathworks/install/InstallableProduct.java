/*
 * Declares a product as the installer sees it: release strings, required products and components,
 * dependency matching, support and activation checks, download size, and XML output.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;

interface InstallableProduct {
    String getReleaseFamily();

    String getReleaseDescription();

    Product[] getRequiredProducts();

    ComponentData[] getRequiredComponents(String platform);

    Product getProductData();

    boolean matchesDependency(Product prod);

    boolean isSupported(InstallConfiguration installConfig, ValidatedFik fik);

    boolean canActivate(InstallConfiguration installConfig);

    boolean isCustomerFacing();

    long getDownloadSize();

    String[] getXML();

    boolean isSupported(InstallConfiguration environment);

    void writeOutXML(File downloadDir) throws IOException;
}
