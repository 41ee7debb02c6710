/*
 * Builds and queries the set of installable products. createProduct caches one Product per
 * distinct field combination, and because ProductImpl keeps identity equality, those shared
 * instances are what make productToInstallableProductMap lookups succeed. add wraps each product
 * in an InstallableProductImpl and, for non-optional data, moves it through a small state machine
 * as arch-specific and common parts arrive. Only products that reach READY_TO_INSTALL are returned
 * by the array queries. merge later enriches already-added products with required products,
 * release series and installer types. Every public method is synchronized on the instance, which
 * guards both maps.
 */
package com.mathworks.install;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

final class ProductContainerImpl implements ProductContainer {
    /**
     * Cache of Product instances keyed by six of the creation fields joined with spaces.
     */
    private final Map<String, Product> productFlyweightMap = new HashMap<String, Product>();
    /**
     * With ProductImpl keys, equality is identity, so lookups only succeed with the same instance
     * createProduct returned.
     */
    private Map<Product, InstallableProductImpl> productToInstallableProductMap =
            new HashMap<Product, InstallableProductImpl>();
    private final ComponentContainer componentContainer;

    @Inject
    ProductContainerImpl(final ComponentContainer componentContainer) {
        this.componentContainer = componentContainer;
    }

    public synchronized InstallableProduct[] getInstallableProducts() {
        // HashMap values have no defined order, so the order of the returned array is unspecified.
        final Collection<InstallableProduct> filtered = filter(productToInstallableProductMap.values());
        return filtered.toArray(new InstallableProduct[filtered.size()]);
    }

    public synchronized InstallableProduct[] getInstallableProducts(final String architecture) {
        // LinkedHashSet keeps the map's iteration order and drops any repeated instance.
        final Collection<InstallableProductImpl> archSpecificProducts = new LinkedHashSet<InstallableProductImpl>();
        for (final InstallableProductImpl installableProduct : productToInstallableProductMap.values()) {
            // Architecture names match ignoring case.
            if (installableProduct.getProductData().getArchitecture().equalsIgnoreCase(architecture)) {
                archSpecificProducts.add(installableProduct);
            }
        }
        final Collection<InstallableProduct> filtered = filter(archSpecificProducts);
        return filtered.toArray(new InstallableProduct[filtered.size()]);
    }

    /**
     * Keeps only READY_TO_INSTALL entries, dropping products still waiting for their arch or
     * common half.
     */
    private static Collection<InstallableProduct> filter(final Collection<InstallableProductImpl> collection) {
        final Collection<InstallableProduct> filtered = new ArrayList<InstallableProduct>();
        for (final InstallableProductImpl installableProduct : collection) {
            if (installableProduct.getState() == ProductState.READY_TO_INSTALL) {
                filtered.add(installableProduct);
            }
        }
        return filtered;
    }


    @SuppressWarnings({"ToArrayCallWithZeroLengthArrayArgument"})
    public synchronized InstallableProduct[] getInstallableProductsForMultiplePlatforms(final String[] architecturePrecedence) {
        // Keep one instance per product, preferring an instance
        // with a nonzero download size.

        final Map<String, InstallableProductImpl> productNameToInstallableProductMap =
                new HashMap<String, InstallableProductImpl>();
        // Each product is tested against every architecture in the array, and a match on any of
        // them makes it a candidate.
        for (final InstallableProductImpl installableProduct : productToInstallableProductMap.values()) {
            for (final String architecture : architecturePrecedence) {
                if (installableProduct.getProductData().getArchitecture().equalsIgnoreCase(architecture)) {
                    final Product product = installableProduct.getProductData();
                    // Appending the product number to the name-version-release string gives
                    // instances for different architectures of the same product one shared key.
                    final String key = product.getNameVersionReleaseAndReleaseDescription() + " " + product.getProductNumber();
                    final InstallableProductImpl existingProduct = productNameToInstallableProductMap.get(key);

                    if (existingProduct == null) {
                        productNameToInstallableProductMap.put(key, installableProduct);
                    } else if (existingProduct.getDownloadSize() == 0 && installableProduct.getDownloadSize() != 0) {
                        productNameToInstallableProductMap.remove(key);
                        productNameToInstallableProductMap.put(key, installableProduct);
                    }
                }
            }
        }

        // The READY_TO_INSTALL filter runs after one instance per key is chosen.
        final Collection<InstallableProduct> filtered = filter(productNameToInstallableProductMap.values());
        return filtered.toArray(new InstallableProduct[filtered.size()]);
    }

    public synchronized void add(final Product product,
                                 final ComponentData[] componentData,
                                 final String architecture,
                                 final String archOrCommon,
                                 final String[] installerPlatforms,
                                 final boolean optional,
                                 final String installXML) {
        // Data for an architecture the installer platforms do not list is dropped entirely; an
        // empty platform list accepts every architecture.
        if (supportsPlatform(installerPlatforms, architecture)) {
            final InstallableProductImpl installableProduct;
            final InstallableProductImpl found = productToInstallableProductMap.get(product);
            // The first data for a Product instance creates its InstallableProductImpl; later
            // calls for the same instance append components and XML to it.
            if (found == null) {
                installableProduct = new InstallableProductImpl(product, componentData, componentContainer);
                installableProduct.addXML(installXML, archOrCommon);
                productToInstallableProductMap.put(product, installableProduct);
            } else {
                installableProduct = found;
                installableProduct.addComponents(componentData);
                installableProduct.addXML(installXML, archOrCommon);
            }
            if (!optional) {
                // the arch/common state tracking is skipped for optional components
                configureState(installableProduct, architecture, archOrCommon);
            }
        }
    }

    private static boolean supportsPlatform(final String[] installerPlatforms, final String architecture) {
        // Example: platforms {} gives true; {"a", "b"} with architecture "B" gives true; with "c"
        // it gives false.
        if (installerPlatforms.length == 0) {
            return true;
        } else {
            for (final String installerPlatform : installerPlatforms) {
                if (architecture.equalsIgnoreCase(installerPlatform)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void configureState(final InstallableProductImpl installableProduct,
                                       final String architecture,
                                       final String archOrCommon) {
        // From NOTHING, "common" is tested before the architecture, so a tag containing both
        // yields COMMON_ONLY. Reaching READY_TO_INSTALL needs a second call with the other half:
        // "common" then the architecture tag, or the reverse. Repeating the same half leaves the
        // state unchanged.
        if (installableProduct.getState() == ProductState.NOTHING) {
            if (isCommon(archOrCommon)) {
                installableProduct.setState(ProductState.COMMON_ONLY);
            } else if (isArch(architecture, archOrCommon)) {
                installableProduct.setState(ProductState.ARCH_ONLY);
            }
        } else if ((installableProduct.getState() == ProductState.ARCH_ONLY && isCommon(archOrCommon))) {
            installableProduct.setState(ProductState.READY_TO_INSTALL);
        } else if ((installableProduct.getState() == ProductState.COMMON_ONLY && isArch(architecture, archOrCommon))) {
            installableProduct.setState(ProductState.READY_TO_INSTALL);
        }
    }

    private static boolean isArch(final String architecture, final String archOrCommon) {
        // This is a case-sensitive substring test, so architecture "a64" matches a tag such as
        // "a64-data".
        return archOrCommon.contains(architecture);
    }

    private static boolean isCommon(final String archOrCommon) {
        return isArch("common", archOrCommon);
    }


    public synchronized void merge(final Product product,
                                   final ComponentData[] componentData,
                                   final Product[] requiredProducts,
                                   final String[] installerPlatforms,
                                   final String[] installerTypes,
                                   final String productSeriesName,
                                   final String productSeriesDescription) {
        // Products never registered through add are ignored silently, so merge has an effect only
        // after add.
        final InstallableProductImpl target = productToInstallableProductMap.get(product);
        if (target != null) {
            target.addComponents(componentData);
            target.setRequiredProds(requiredProducts);
            target.setReleaseFamily(productSeriesName);
            target.setReleaseDescription(productSeriesDescription);
            target.setInstallerTypeUsage(installerTypes);
        }
    }

    /* Creates and caches products on demand */
    public synchronized Product createProduct(final String productName,
                                              final int productNumber,
                                              final String version,
                                              final boolean controlling,
                                              final String arch,
                                              final String release,
                                              final String releaseDescription) {
        // Fields are joined with single spaces, and the same six values always return the cached
        // instance. The controlling flag is not part of the key, so the flag from the first call
        // is kept.
        final String productKey = productName + ' ' + productNumber + ' ' + version + ' ' + arch + ' '
                + release + ' ' + releaseDescription;
        Product product = productFlyweightMap.get(productKey);
        if (product == null) {
            product = new ProductImpl(productName, productNumber, version, controlling,
                    arch, release, releaseDescription);
            productFlyweightMap.put(productKey, product);
        }
        return product;
    }

    public synchronized InstallableProduct getInstallableProduct(final Product product) {
        // Returns null for a product never added, or one whose data was always dropped as
        // unsupported.
        return productToInstallableProductMap.get(product);
    }

    public synchronized InstallableProduct getInstallableProductByNameVersionReleaseAndReleaseDescription(final String nameVersion) {
        InstallableProduct installableProduct = null;
        // Linear scan; when several architectures share the same string, whichever key the HashMap
        // yields first is returned, and null if none match.
        for (Product key : productToInstallableProductMap.keySet()) {
            if (key.getNameVersionReleaseAndReleaseDescription().equalsIgnoreCase(nameVersion)) {
                installableProduct = productToInstallableProductMap.get(key);
                break;
            }
        }
        return installableProduct;
    }

    public synchronized InstallableProduct getInstallableProduct(final String nameVersion, final String arch) {
        InstallableProduct installableProduct = null;
        for (Product key : productToInstallableProductMap.keySet()) {
            // Both the name-version-release string and the architecture are matched ignoring case.
            if (key.getNameVersionReleaseAndReleaseDescription().equalsIgnoreCase(nameVersion) &&
                    key.getArchitecture().equalsIgnoreCase(arch)) {
                installableProduct = productToInstallableProductMap.get(key);
                break;
            }
        }
        return installableProduct;
    }
}
