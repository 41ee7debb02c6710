/*
 * Registry of products and their installable forms. createProduct supplies the Product objects
 * used as keys, and add and merge attach component data, install XML and release series details to
 * them. The lookups return installable products by Product, by architecture or by
 * name-version-release string, with or without an architecture.
 */
package com.mathworks.install;

interface ProductContainer {

    void add(Product product,
             ComponentData[] componentData,
             String architecture,
             String archOrCommon,
             String[] installerPlatforms,
             boolean optional, String installXML);

    void merge(Product product,
               ComponentData[] componentData,
               Product[] requiredProducts,
               String[] installerPlatforms,
               String[] installerTypes,
               String productSeriesName,
               String productSeriesDescription);

    Product createProduct(String productName, int productNumber,
                          String version, boolean controlling,
                          String arch, String release, String releaseDescription);

    InstallableProduct[] getInstallableProducts();

    InstallableProduct[] getInstallableProducts(String architecture);

    InstallableProduct getInstallableProduct(Product product);

    InstallableProduct getInstallableProductByNameVersionReleaseAndReleaseDescription(String nameVersion);

    InstallableProduct getInstallableProduct(String nameVersion, String arch);

    InstallableProduct[] getInstallableProductsForMultiplePlatforms(String[] architecture);
}
