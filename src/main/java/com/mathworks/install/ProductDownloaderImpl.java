/*
 * Downloads the components the selected products need on the given platforms and estimates the
 * space they take. Both paths gather every required component across products and platforms,
 * reduce it to the newest version per component name, and compare that with what
 * ComponentContainer reports as installed. Only components that are missing or installed in an
 * older version are downloaded or counted. downloadProducts then works product by product: it
 * sizes the components, announces the download, streams each component with a progress callback
 * and writes each platform variant's XML into the install root. The injected logging observer
 * receives product-level events alongside the caller's observers.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ProductDownloaderImpl implements ProductDownloader {
    /**
     * Source of the non-shared file lists used in the space estimate when an upgrade replaces an
     * installed component.
     */
    private final InstalledProductData fileList;
    private final InstallStatusObserver installStatusObserver;

    @Inject
    ProductDownloaderImpl(final InstalledProductData fileList,
                     @Named("loggingStatusObserver")InstallStatusObserver installStatusObserver) {
        this.fileList = fileList;
        this.installStatusObserver = installStatusObserver;
    }

    public void downloadProducts(final String[] platforms,
                                 final File matlabRoot,
                                 final InstallableProduct[] productsToInstall,
                                 final InstallFlowControlHandler controlHandler,
                                 final ComponentContainer componentContainer,
                                 final ProductContainer productContainer,
                                 final InstallStatusObserver... observers) throws InterruptedException, IOException {
        // The injected observer is added after the caller's, so it hears downloadingProduct and
        // finishedDownloading last; per-byte updates go only to the caller's observers.
        final Collection<InstallStatusObserver> allObservers = combineObservers(installStatusObserver, observers);

        // Computed once before the product loop, so this view of installed components stays fixed
        // while products download here.
        final Map<String, InstallableComponent> installedComponentsContainer = getLatestVersionOfInstalledComponentsByName(componentContainer);
        // Required components are resolved to the newest version by name across all selected
        // products, so each product downloads that newest version even where it lists an older
        // one.
        final Map<String, ComponentData> requiredComponentsContainer = getLatestVersionOfComponentsByName(getComponentsOfProducts(productsToInstall, platforms, productContainer));

        long totalDownloadSize = 0;
        for (InstallableProduct productToInstall : productsToInstall) {
            final String nameVersionRelease = productToInstall.getProductData().getNameVersionReleaseAndReleaseDescription();
            final Collection<InstallableComponent> componentsToDownload =
                    getComponentsToDownloadForProduct(platforms, nameVersionRelease, componentContainer, requiredComponentsContainer, installedComponentsContainer, productContainer);
            // A fresh aggregator per product keeps each product's announced size separate from the
            // running total.
            final ComponentSizeAggregator componentSizeAggregator = new ComponentSizeAggregator();

            for (final InstallableComponent component : componentsToDownload) {
                componentSizeAggregator.add(component);
            }
            totalDownloadSize += componentSizeAggregator.getTotalDownloadSize();

            final String productNameAndVersion = getProductNameAndVersion(productToInstall.getProductData());
            final long productDownloadSize = componentSizeAggregator.getTotalDownloadSize();
            // A product whose components are all current produces no downloadingProduct event,
            // though its XML is still written below.
            if (productDownloadSize > 0) {
                for (final InstallStatusObserver observer : allObservers) {
                    observer.downloadingProduct(productNameAndVersion, productDownloadSize);
                }
            }

            for (final InstallableComponent component : componentsToDownload) {
                // The callback reports bytes against the product's total and returns the handler's
                // task state to the download routine.
                component.download(matlabRoot, controlHandler, new IOObserver() {
                    public boolean updateBytes(final long bytesDown) throws InterruptedException {
                        for (final InstallStatusObserver observer : observers) {
                            observer.updateDownloadUnits(productNameAndVersion, bytesDown, componentSizeAggregator.getTotalDownloadSize());
                        }
                        return controlHandler.checkTaskState();
                    }
                }, observers);
            }

            // XML is written for every platform variant found, after that product's components
            // have been downloaded.
            for (final String platform : platforms) {
                final InstallableProduct installableProduct =
                        productContainer.getInstallableProduct(nameVersionRelease, platform);
                if (installableProduct != null) {
                    installableProduct.writeOutXML(matlabRoot);
                }
            }
        }
        // finishedDownloading fires once, with the sum across all products, and only when
        // something was downloaded.
        if (totalDownloadSize > 0) {
            for (final InstallStatusObserver observer : allObservers) {
                observer.finishedDownloading(totalDownloadSize);
            }
        }
    }

    private static String getProductNameAndVersion(final Product product) {
        return product.getName() + ' ' + product.getVersion();
    }

    /*
     * Collects the components that are not installed yet or whose installed version is older
     */

    private Collection<InstallableComponent> getComponentsToDownloadForProduct(
            final String[] platforms,
            final String nameVersionRelease,
            final ComponentContainer componentContainer,
            final Map<String, ComponentData> latestVersionOfRequiredComponentsByName,
            final Map<String, InstallableComponent> latestVersionOfInstalledComponentsByName,
            final ProductContainer availableProducts)
            throws InterruptedException, IOException {
        // Keyed by component name, so a component required on several platforms is listed once, in
        // first-seen order of platform and then component.
        final Map<String, InstallableComponent> neededComponentContainer = new LinkedHashMap<String, InstallableComponent>();
        for (final String platform : platforms) {
            final InstallableProduct productToInstall =
                    availableProducts.getInstallableProduct(nameVersionRelease, platform);
            if (productToInstall != null) {
                final ComponentData[] productRequiredComponents = productToInstall.getRequiredComponents(platform);
                for (final ComponentData productRequiredComponent : productRequiredComponents) {
                    final String requiredComponentName = productRequiredComponent.getName();
                    // A name missing from the newest-version map is skipped.
                    if (latestVersionOfRequiredComponentsByName.containsKey(requiredComponentName)) {
                        // Looks up the newest required version rather than the ComponentData this
                        // product lists.
                        final InstallableComponent availableComponent = componentContainer.getInstallableComponent(
                                latestVersionOfRequiredComponentsByName.get(requiredComponentName));
                        /*
                         * If this component isn't installed or is installed in an older version,
                         * and it isn't already in our neededComponentContainer
                         */
                        if (!latestVersionOfInstalledComponentsByName.containsKey(requiredComponentName) ||
                                latestVersionOfInstalledComponentsByName.get(requiredComponentName).getComponentData()
                                        .isOlderThan(availableComponent.getComponentData())) {
                            // The first component collected for a name is kept; later platforms
                            // cannot replace it.
                            if (neededComponentContainer.get(requiredComponentName) == null) {
                                neededComponentContainer.put(requiredComponentName, availableComponent);
                            }
                        }
                    }
                }
            }
        }
        return neededComponentContainer.values();
    }

    /**
     * Example: for name "c" listed at versions 1, 3 and 2 in that order, the entry becomes 1, then
     * 3, and stays 3 because 3 is not older than 2. Equal versions keep the first one seen.
     */
    private static Map<String, ComponentData> getLatestVersionOfComponentsByName(final Collection<ComponentData> components) {
        final Map<String, ComponentData> result = new LinkedHashMap<String, ComponentData>();
        for (final ComponentData component : components) {
            final String name = component.getName();
            if (!result.containsKey(name) ||
                    result.get(name).isOlderThan(component)) {
                result.put(name, component);
            }
        }
        return result;
    }

    /**
     * Applies the same newest-per-name rule as above to the installed components.
     */
    private static Map<String, InstallableComponent> getLatestVersionOfInstalledComponentsByName(final ComponentContainer componentContainer) {
        final Map<String, InstallableComponent> result = new LinkedHashMap<String, InstallableComponent>();
        for (final InstallableComponent component : componentContainer.getInstalledComponents()) {
            final ComponentData componentData = component.getComponentData();
            final String name = componentData.getName();
            if (!result.containsKey(name) ||
                    result.get(name).getComponentData().isOlderThan(componentData)) {
                result.put(name, component);
            }
        }
        return result;
    }


    private static Collection<InstallStatusObserver> combineObservers(final InstallStatusObserver internalObserver,
                                                                      final InstallStatusObserver... externalObservers) {
        // Copies the varargs array into a new list, so appending the internal observer leaves the
        // caller's array untouched.
        final Collection<InstallStatusObserver> result = new ArrayList<InstallStatusObserver>(Arrays.asList(externalObservers));
        result.add(internalObserver);
        return result;
    }

    public void calculateSpaceRequired(final String[] platforms,
                                       final File installDirectory,
                                       final InstallableProduct[] productsOnCD,
                                       final ComponentAggregator aggregator,
                                       final ProductContainer productContainer,
                                       final ComponentContainer componentContainer) {
        final Map<String, ComponentData> requiredComponentsContainer = getLatestVersionOfComponentsByName(getComponentsOfProducts(productsOnCD, platforms, productContainer));
        // Unlike the download path, installed data here is keyed by name with later entries
        // replacing earlier ones, not kept by newest version.
        final Map<String, ComponentData> installedComponentsContainer = new HashMap<String, ComponentData>();

        for (final InstallableComponent component : componentContainer.getInstalledComponents()) {
            final ComponentData componentData = component.getComponentData();
            final String componentLayoutName = componentData.getName();
            installedComponentsContainer.put(componentLayoutName, componentData);
        }
        final String destination = installDirectory.getAbsolutePath();
        for (final ComponentData requiredComponentData : requiredComponentsContainer.values()) {
            final InstallableComponent requiredComponent = componentContainer.getInstallableComponent(requiredComponentData);
            // Required components the container cannot resolve add nothing to the estimate.
            if (requiredComponent != null) {
                final String componentLayoutName = requiredComponentData.getName();
                // A component that is not installed is counted in full; one that is installed and
                // not older than required counts nothing.
                if (!installedComponentsContainer.containsKey(componentLayoutName)) {
                    aggregator.add(requiredComponent);
                } else {
                    final ComponentData installedComponentData = installedComponentsContainer.get(componentLayoutName);
                    if (installedComponentData.isOlderThan(requiredComponentData)) {
                        // For an upgrade, the new version is added and the installed one is
                        // removed, together with the count of its non-shared files under the
                        // install directory as returned by fileList.
                        final String[] newFiles = fileList.getNonSharedFiles(componentLayoutName, destination);
                        final int size = newFiles.length;
                        final InstallableComponent installedComponent = componentContainer.getInstallableComponent(installedComponentData);
                        aggregator.add(requiredComponent);
                        aggregator.remove(installedComponent, size);
                    }
                }
            }
        }
    }

    private static Collection<ComponentData> getComponentsOfProducts(final InstallableProduct[] productsOnCD,
                                                               final String[] platforms,
                                                               final ProductContainer productContainer) {
        // Deduplicates by name-and-version string, so different versions of one component all
        // survive for the later newest-version pass; the first ComponentData seen for each pair
        // wins.
        final Map<String, ComponentData> result = new LinkedHashMap<String, ComponentData>();
        for (final InstallableProduct product : productsOnCD) {
            for (final String platform : platforms) {
                final InstallableProduct installableProduct = productContainer.getInstallableProduct(
                        product.getProductData().getNameVersionReleaseAndReleaseDescription(), platform);
                if (installableProduct != null) {
                    for (final ComponentData componentData : installableProduct.getRequiredComponents(platform)) {
                        final String componentNameAndVersion = componentData.getComponentNameAndVersion();
                        if (result.get(componentNameAndVersion) == null) {
                            result.put(componentNameAndVersion, componentData);
                        }
                    }
                }
            }
        }
        return result.values();
    }

}
