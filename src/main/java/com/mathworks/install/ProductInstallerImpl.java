/*
 * Drives installs, downloads and uninstalls by turning each product into its required components
 * and acting on those components through ComponentInstaller and the component containers.
 * downloadProducts computes and stores three pieces of shared state: the combined observers, the
 * newest installed component per name, and the newest required component per name. installProducts
 * calls it first, so its per-product installs read that state. Uninstalling works product by
 * product and removes only components that no remaining product still requires. The unit and space
 * methods run the same component comparisons without installing or removing anything, feeding a
 * ComponentSizeAggregator or a caller's ComponentAggregator.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class ProductInstallerImpl implements ProductInstaller
{
    /**
     * Source of product definitions for the products being downloaded or installed; the uninstall
     * paths use the container passed by the caller instead.
     */
    private final ProductContainer theProductContainer;
    /**
     * Resolves a chosen ComponentData to the InstallableComponent that can be downloaded or
     * installed; a null result means that version is not available and the component is skipped.
     */
    private final ComponentContainer productInstallerComponentContainer;
    private final ComponentInstaller componentInstaller;
    /**
     * Per-product and per-component file records: written after each install, removed after each
     * uninstall, and queried for file counts when sizing work.
     */
    private final InstalledProductData fileList;
    /**
     * Appended after the caller's observers on every install, download and uninstall.
     */
    private final InstallStatusObserver installStatusObserver;
    /**
     * Multiplier that turns file or size counts into the unit counts returned by getInstallUnits
     * and getUninstallUnits.
     */
    private final long statusFactor;
    /**
     * These three fields are set only by downloadProducts and read by installProducts and the
     * visitor methods, so calling those before any download leaves them null.
     */
    private Map<String, ComponentData> latestComponentsToBeInstalled;
    private Map<String, InstallableComponent> installedComponents;
    private InstallStatusObserver[] allObservers;

    @Inject
    ProductInstallerImpl(
            ProductContainer theProductContainer,
            ComponentContainer productInstallerComponentContainer,
            ComponentInstaller componentInstaller,
            InstalledProductData fileList,
            @Named("loggingStatusObserver") InstallStatusObserver installStatusObserver,
            @Named("uninstallStatusFactor") Long factor)
    {
        this.theProductContainer = theProductContainer;
        this.productInstallerComponentContainer = productInstallerComponentContainer;
        this.componentInstaller = componentInstaller;
        this.fileList = fileList;
        this.installStatusObserver = installStatusObserver;
        this.statusFactor = factor;
    }

    @Override
    public void installProducts(String architecture,
                                File installDir,
                                File downloadDir,
                                InstallableProduct[] productsToInstall,
                                InstallOption[] options,
                                InstallFlowControlHandler pauser,
                                ComponentContainer componentContainer,
                                InstallStatusObserver... observers)
            throws IOException, InterruptedException
    {
        // Runs first because it downloads the components and also fills the three state fields
        // passed into installProduct below.
        downloadProducts(architecture, downloadDir, productsToInstall, pauser, componentContainer, observers);

        for (final InstallableProduct productToInstall : productsToInstall) {
            installProduct(architecture, installDir, downloadDir, pauser, allObservers, installedComponents, latestComponentsToBeInstalled, productToInstall);
            // Recorded only after the product's components are installed, keyed by the "name
            // version" string that uninstallProducts later removes.
            fileList.installProductFileData(getProductNameAndVersion(productToInstall.getProductData()), installDir.getAbsolutePath(), productToInstall.getXML());
        }
    }

    @Override
    public void downloadProducts(final String architecture, File downloadDir, InstallableProduct[] productsToDownload, final InstallFlowControlHandler downloadPauser, ComponentContainer componentContainer, final InstallStatusObserver... observers) throws InterruptedException, IOException {
        // Caller observers come first, followed by the logging observer.
        this.allObservers = combineObservers(installStatusObserver, observers);

        // Taken once per call and not updated while products are handled, so every product is
        // compared against the same installed snapshot.
        this.installedComponents = getLatestVersionOfInstalledComponentsByName(componentContainer);

        final Set<String> productNamesToInstall = createProductNameSet(productsToDownload);

        // Collected across all products so that, when two products need different versions of one
        // component, both sides use the newest; for example X 1.0 from one product and X 2.0 from
        // another leave X mapped to 2.0.
        Set<ComponentData> requiredComponentsForProductsToBeInstalled = getComponentsOfProducts(productNamesToInstall, architecture, theProductContainer);
        this.latestComponentsToBeInstalled = getLatestVersionOfComponentsByName(requiredComponentsForProductsToBeInstalled);

        // Sum over all products, used only to decide whether to send finishedDownloading.
        long totalDownloadSize = 0l;

        for (final InstallableProduct product : productsToDownload) {
            String productNameAndVersion = ProductInstallerImpl.getProductNameAndVersion(product.getProductData());

            // Excludes components already installed at the same or a newer version, so a product
            // that is fully up to date yields an empty array and a size of zero.
            final InstallableComponent[] componentsToDownloadForProduct = getComponentsToDownloadForProduct(architecture, product, productInstallerComponentContainer);

            ComponentSizeAggregator componentSizeAggregator = new ComponentSizeAggregator();
            for (InstallableComponent component : componentsToDownloadForProduct) {
                componentSizeAggregator.add(component);
            }

            totalDownloadSize += componentSizeAggregator.getTotalDownloadSize();

            // Products with nothing to fetch raise no downloadingProduct event.
            if (componentSizeAggregator.getTotalDownloadSize() > 0l) {
                for (InstallStatusObserver observer : allObservers) {
                    observer.downloadingProduct(productNameAndVersion, componentSizeAggregator.getTotalDownloadSize());
                }
            }

            for (final InstallableComponent component : componentsToDownloadForProduct) {
                component.download(downloadDir, downloadPauser, new IOObserver() {
                    // Progress goes only to the caller's observers, not to the logging observer,
                    // and is measured against this product's total rather than the overall total;
                    // the pauser's checkTaskState result is handed back to the download as the
                    // callback's answer.
                    public boolean updateBytes(long downloaded) throws InterruptedException {
                        for (InstallStatusObserver observer : observers) {
                            observer.updateDownloadUnits(productNameAndVersion, downloaded, componentSizeAggregator.getTotalDownloadSize());
                        }
                        return downloadPauser.checkTaskState();
                    }
                }, observers);
            }
            // The product XML is written after its components, including when none needed
            // downloading.
            product.writeOutXML(downloadDir);
        }
        // Sent once for the whole call and only if at least one byte was expected across all
        // products.
        if (totalDownloadSize > 0l) {
            for (InstallStatusObserver observer : allObservers) {
                observer.finishedDownloading(totalDownloadSize);
            }
        }
    }

    private void installProduct(final String architecture,
                                File installDir,
                                File downloadDir,
                                final InstallFlowControlHandler pauser,
                                final InstallStatusObserver[] allObservers,
                                final Map<String, InstallableComponent> installedComponents,
                                final Map<String, ComponentData> latestComponentsToBeInstalled,
                                InstallableProduct product) throws InterruptedException, IOException {
        // Observers are told the product is being added before any component work; the returned
        // Product is not used here.
        updateObserversAndGetProductData(product, allObservers);

        // Building this list also uninstalls any older installed version of each component, so old
        // versions are gone before componentInstaller writes the new ones.
        final InstallableComponent[] componentsToInstallForProduct = getComponentsToInstallForProduct(installDir, pauser, allObservers, installedComponents, latestComponentsToBeInstalled, product, architecture);

        componentInstaller.installComponents(installDir, downloadDir, componentsToInstallForProduct, pauser, allObservers);
    }

    private InstallableComponent[] getComponentsToDownloadForProduct(final String architecture, final InstallableProduct product, ComponentContainer productInstallerComponentContainer) throws InterruptedException, IOException {
        return getInstallableComponents(new ComponentVisitor() {
            @Override
            public void visit(final Collection<InstallableComponent> components, final InstallableComponent installableComponent, final String componentName) {
                // A component is downloaded when it can be resolved and is either not installed or
                // installed at a version older than the chosen newest one; installed X 1.0 against
                // newest X 2.0 is included, installed X 2.0 against X 2.0 is not.
                if (installableComponent != null && (!installedComponents.containsKey(componentName)
                        || installedComponents.get(componentName).getComponentData().isOlderThan(latestComponentsToBeInstalled.get(componentName)))) {
                    components.add(installableComponent);
                }
            }
        }, product, architecture);
    }

    private InstallableComponent[] getComponentsToInstallForProduct(final File installDir, final InstallFlowControlHandler pauser, final InstallStatusObserver[] allObservers, final Map<String, InstallableComponent> installedComponents, final Map<String, ComponentData> latestComponentsToBeInstalled, InstallableProduct product, final String architecture) throws InterruptedException, IOException {
        return getInstallableComponents(new ComponentVisitor() {
            @Override
            public void visit(final Collection<InstallableComponent> components, final InstallableComponent installableComponent, final String componentName) throws IOException, InterruptedException {
                // Unresolvable components are neither uninstalled nor installed.
                if (installableComponent == null) {
                    return;
                }
                if (installedComponents.containsKey(componentName)) {
                    final InstallableComponent installedComponent = installedComponents.get(componentName);
                    // The outdated copy is removed right here, inside the visit, before the
                    // product's install starts; an equal or newer installed copy is left alone and
                    // not reinstalled.
                    if (installedComponent.getComponentData().isOlderThan(latestComponentsToBeInstalled.get(componentName))) {
                        componentInstaller.uninstallComponents(installDir, new InstallableComponent[]{installedComponent}, pauser, allObservers);

                        components.add(installableComponent);
                    }
                } else {
                    components.add(installableComponent);
                }
            }
        }, product, architecture);
    }

    /**
     * Walks the product's required components in order and lets the visitor decide which to keep;
     * the result keeps that order.
     */
    private InstallableComponent[] getInstallableComponents(ComponentVisitor visitor, InstallableProduct product, String architecture) throws IOException, InterruptedException {
        final Collection<InstallableComponent> components = new ArrayList<InstallableComponent>();

        for (final ComponentData requiredComponentFortheProduct : product.getRequiredComponents(architecture)) {
            final String componentName = requiredComponentFortheProduct.getName();
            // Only names present in the newest-version map are considered, and the version taken
            // from that map replaces the version the product lists, so a product naming X 1.0 gets
            // X 2.0 when another product needs 2.0.
            if(latestComponentsToBeInstalled.containsKey(componentName)) {
                final InstallableComponent installableComponent = productInstallerComponentContainer.getInstallableComponent(latestComponentsToBeInstalled.get(componentName));
                visitor.visit(components, installableComponent, componentName);
            }
        }
        return components.toArray(new InstallableComponent[components.size()]);
    }

    /**
     * Decides per required component whether it joins the result; the install variant may throw
     * because it uninstalls as it decides.
     */
    private interface ComponentVisitor {
        void visit(Collection<InstallableComponent> components, InstallableComponent installableComponent, String componentName) throws IOException, InterruptedException;
    }

    private static Map<String, ComponentData> getLatestVersionOfComponentsByName(Collection<ComponentData> components)
    {
        final Map<String, ComponentData> componentsByName = new LinkedHashMap<String, ComponentData>();
        for (final ComponentData component : components) {
            final String componentName = component.getName();
            // An earlier entry is kept unless it is strictly older than the new one, so among
            // equal versions the first seen wins; replacing a value in the LinkedHashMap keeps the
            // name's original position.
            if (componentsByName.containsKey(componentName) && !componentsByName.get(componentName).isOlderThan(component)) {
                continue;
            }
            componentsByName.put(componentName, component);
        }
        return componentsByName;
    }

    private static Map<String, InstallableComponent> getLatestVersionOfInstalledComponentsByName(ComponentContainer componentContainer)
    {
        final Map<String, InstallableComponent> installedMatlabComponentsByName = new LinkedHashMap<String, InstallableComponent>();
        for (final InstallableComponent installedMatlabComponent : componentContainer.getInstalledComponents()) {
            ComponentData data = installedMatlabComponent.getComponentData();
            String componentName = data.getName();

            // Same newest-per-name rule as for required components, applied to what the container
            // reports as installed.
            if (!installedMatlabComponentsByName.containsKey(componentName) ||
                    installedMatlabComponentsByName.get(componentName).getComponentData().isOlderThan(data)) {
                installedMatlabComponentsByName.put(installedMatlabComponent.getComponentData().getName(), installedMatlabComponent);
            }
        }
        return installedMatlabComponentsByName;
    }

    @Override
    public long getInstallUnits(String architecture,
                                File installDir,
                                InstallableProduct[] productsToInstall,
                                InstallableProduct[] productsToUninstall,
                                InstallOption[] options,
                                ProductContainer allInstallableProducts,
                                ComponentContainer allInstalledComponents)
    {
        // Only the install side is aggregated here, including removal of the older copies it
        // replaces; converting to units uses statusFactor.
        final ComponentSizeAggregator componentSizeAggregator = new ComponentSizeAggregator();
        aggregateComponentsDuringInstall(architecture,
                installDir,
                productsToInstall,
                productsToUninstall,
                allInstallableProducts,
                allInstalledComponents,
                componentSizeAggregator);
        return componentSizeAggregator.getTotalInstallUnits(statusFactor);
    }

    private static InstallStatusObserver[] combineObservers(InstallStatusObserver dftObserver, InstallStatusObserver... observers)
    {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
        // default observer is appended; adding to it directly would throw
        // UnsupportedOperationException.
        Collection<InstallStatusObserver> observersCollection = new ArrayList<InstallStatusObserver>(Arrays.asList(observers));
        observersCollection.add(dftObserver);
        return observersCollection.toArray(new InstallStatusObserver[observersCollection.size()]);
    }

    private static Product updateObserversAndGetProductData(InstallableProduct installableProduct, InstallStatusObserver... observers)
    {
        Product product = installableProduct.getProductData();
        String productName = getProductNameAndVersion(product);
        for (InstallStatusObserver observer : observers) {
            observer.addProduct(productName);
        }
        return product;
    }

    private static Product updateObserversAndRemoveProductData(InstallableProduct installableProduct, InstallStatusObserver... observers)
    {
        Product product = installableProduct.getProductData();
        String productName = getProductNameAndVersion(product);
        for (InstallStatusObserver observer : observers) {
            observer.removeProduct(productName);
        }
        return product;
    }

    private static String getProductNameAndVersion(Product product)
    {
        // Name and version joined by one space, for example "Foo" and "2.1" give "Foo 2.1"; this
        // string keys the fileList records and observer events.
        return product.getName() + ' ' + product.getVersion();
    }

    @Override
    public void uninstallProducts(String architecture,
                                  File installDir,
                                  InstallableProduct[] productsToUninstall,
                                  InstallOption[] options,
                                  InstallFlowControlHandler pauser,
                                  ProductContainer allMyInstallableProducts,
                                  ComponentContainer allInstalledComponents,
                                  InstallStatusObserver... observers)
            throws IOException, InterruptedException
    {
        // Built locally, so uninstalling does not change the observer field set by
        // downloadProducts.
        final InstallStatusObserver[] allObservers = combineObservers(installStatusObserver, observers);

        // Entries are removed as they are uninstalled, so a component claimed by two products in
        // this call is uninstalled once.
        final Map<String, InstallableComponent> installedMatlabComponentsByName = getLatestVersionOfInstalledComponentsByName(allInstalledComponents);

        // Starts with every known product, including those being uninstalled; each is dropped
        // after its own uninstall so it stops protecting shared components, for example
        // uninstalling A and B that both need X keeps X while handling A, then removes it with B.
        final Collection<InstallableProduct> otherProducts = new LinkedHashSet<InstallableProduct>();
        otherProducts.addAll(Arrays.asList(allMyInstallableProducts.getInstallableProducts()));

        for (InstallableProduct product : productsToUninstall) {
            Product productData = updateObserversAndRemoveProductData(product, allObservers);

            final String nameVersionReleaseAndReleaseDescription = productData.getNameVersionReleaseAndReleaseDescription();

            // The product's own entry is skipped inside getNonSharedComponents by name and
            // architecture, so it does not protect its own components.
            final ComponentData[] requiredComponentsForProductToUninstall = getNonSharedComponents(nameVersionReleaseAndReleaseDescription, architecture, otherProducts, allMyInstallableProducts);

            final Collection<InstallableComponent> componentsToUninstallForProduct = new ArrayList<InstallableComponent>();

            for (ComponentData requiredCompenentData : requiredComponentsForProductToUninstall) {
                final String componentName = requiredCompenentData.getName();
                // Components that are not installed are silently skipped.
                if (installedMatlabComponentsByName.containsKey(componentName)) {
                    final InstallableComponent removed = installedMatlabComponentsByName.remove(componentName);
                    componentsToUninstallForProduct.add(removed);
                }
            }

            // Files are removed through componentInstaller first, then the same components are
            // dropped from the container's installed list.
            componentInstaller.uninstallComponents(installDir, componentsToUninstallForProduct.toArray(new InstallableComponent[componentsToUninstallForProduct.size()]), pauser, allObservers);
            allInstalledComponents.uninstallComponents(componentsToUninstallForProduct.toArray(new InstallableComponent[componentsToUninstallForProduct.size()]));

            final InstallableProduct matchingProduct = allMyInstallableProducts.getInstallableProductByNameVersionReleaseAndReleaseDescription(nameVersionReleaseAndReleaseDescription);
            if (matchingProduct != null) {
                otherProducts.remove(matchingProduct);
            }
            // Removes the record written by installProducts under the same "name version" key.
            fileList.removeProduct(getProductNameAndVersion(productData), installDir.getAbsolutePath());
        }
    }

    @Override
    public long getUninstallUnits(String architecture,
                           File installDir,
                           InstallableProduct[] productsToUninstall,
                           InstallOption[] options,
                           ProductContainer allMyInstallableProducts,
                           ComponentContainer allMyComponents)
    {
        Set<String> productsToUninstallNames = createProductNameSet(productsToUninstall);
        // Components required by the products being removed, before sharing is taken into account.
        Set<ComponentData> componentsOfProducts = getComponentsOfProducts(productsToUninstallNames, architecture, allMyInstallableProducts);

        // Drops components that products staying installed also need, leaving only those that will
        // really be removed.
        removeComponentsAlsoInProductsNotBeingUninstalled(architecture, productsToUninstallNames, componentsOfProducts, allMyInstallableProducts);

        // Collapses duplicates to distinct name-and-version strings so each component's files are
        // counted once.
        Set<String> componentNameAndVersionSet = new LinkedHashSet<String>();
        for(ComponentData data: componentsOfProducts) {
            componentNameAndVersionSet.add(data.getComponentNameAndVersion());
        }

        long count = fileList.getTotalFileCount(componentNameAndVersionSet.toArray(new String[componentNameAndVersionSet.size()]),  architecture);

        // For example 120 files with a factor of 3 give 360 units.
        return count * statusFactor;
    }

    @Override
    public void calculateSpaceRequired(String platform, File installDir, InstallableProduct[] productsToInstall, InstallableProduct[] productsToUninstall, ProductContainer allInstallableProducts, ComponentContainer allInstalledComponents, ComponentAggregator componentAggregator) {
        // Uninstall removals are recorded first, then install additions and replacements, both
        // into the same aggregator.
        aggregateComponentsDuringUninstall(platform, productsToUninstall, allInstallableProducts, allInstalledComponents, componentAggregator);
        aggregateComponentsDuringInstall(platform, installDir, productsToInstall, productsToUninstall, allInstallableProducts, allInstalledComponents, componentAggregator);
    }

    private void aggregateComponentsDuringInstall(
            String architecture,
            File installDir,
            InstallableProduct[] productsToInstall,
            InstallableProduct[] productsToUninstall,
            ProductContainer allInstallableProducts,
            ComponentContainer allInstalledComponents,
            ComponentAggregator componentAggregator)
    {
        // Uses the injected product container as the source of products to install, while removals
        // are looked up in the container the caller passed.
        aggregateComponentsDuringInstall(
                architecture,
                installDir,
                productsToInstall,
                productsToUninstall,
                allInstallableProducts,
                allInstalledComponents,
                componentAggregator,
                theProductContainer);
    }

    private void aggregateComponentsDuringInstall(
            String architecture,
            File installDir,
            InstallableProduct[] productsToInstall,
            InstallableProduct[] productsToUninstall,
            ProductContainer allInstallableProducts,
            ComponentContainer allInstalledComponents,
            ComponentAggregator componentAggregator,
            ProductContainer productContainer)
    {

        // Newest installed version per name, as ComponentData only.
        final Collection<ComponentData> currentComponentData = new LinkedHashSet<ComponentData>();
        for (final InstallableComponent installedComponent : getLatestVersionOfInstalledComponentsByName(allInstalledComponents).values()) {
            currentComponentData.add(installedComponent.getComponentData());
        }

        // Newest version per name across all products being installed.
        Collection<ComponentData> addedOrUpdatedComponentData = getLatestVersionOfComponentsByName(getComponentsOfProducts(createProductNameSet(productsToInstall), architecture, productContainer)).values();

        Collection<ComponentData> removedComponentData = getComponentsOfProducts(createProductNameSet(productsToUninstall), architecture, allInstallableProducts);
        // Narrows the removal set to components no remaining product requires.
        removeComponentsAlsoInProductsNotBeingUninstalled(architecture, createProductNameSet(productsToUninstall), removedComponentData, allInstallableProducts);

        final Map<String, ComponentData> duplicateComponents = new LinkedHashMap<String, ComponentData>();
        // Installed components that survive the uninstall, keyed by name, become the baseline
        // against which new versions are compared.
        for (final ComponentData installedComponentData : currentComponentData) {
            if (!removedComponentData.contains(installedComponentData)) {
                //component data prior to upgrade is included while removed data is not
                duplicateComponents.put(installedComponentData.getName(), installedComponentData);
            }
        }

        for (final ComponentData latestComponentData : addedOrUpdatedComponentData) {
            final InstallableComponent latestComponent = productInstallerComponentContainer.getInstallableComponent(latestComponentData);
            // Versions the component container cannot supply are not counted.
            if (latestComponent == null) {
                continue;
            }
            final String existingComponentName = latestComponentData.getName();
            if (duplicateComponents.containsKey(existingComponentName)) {
                final ComponentData oldInstalledComponentData = duplicateComponents.get(existingComponentName);
                // A surviving installed copy that is equal or newer contributes nothing; an older
                // one is counted as the new component added plus the old one removed together with
                // its count of non-shared files, for example installed X 1.0 against required X
                // 2.0.
                if (oldInstalledComponentData.isOlderThan(latestComponentData)) {
                    String[] nonSharedFiles = fileList.getNonSharedFiles(oldInstalledComponentData.getName(), installDir.getAbsolutePath());
                    final InstallableComponent oldInstalledComponent = allInstalledComponents.getInstallableComponent(oldInstalledComponentData);
                    componentAggregator.add(latestComponent);
                    componentAggregator.remove(oldInstalledComponent, nonSharedFiles.length);
                }
            } else {
                // Components with no surviving installed copy, including ones whose installed copy
                // is being uninstalled, count as plain additions.
                componentAggregator.add(latestComponent);
            }
        }
    }

    private static void aggregateComponentsDuringUninstall(
            String architecture,
            InstallableProduct[] productsToUninstall,
            ProductContainer allInstallableProducts,
            ComponentContainer allInstalledComponents,
            ComponentAggregator componentAggregator) {
        // Products are matched by their full name, version, release and description string.
        final Set<String> productNamesToUninstall = createProductNameSet(productsToUninstall);

        final Set<ComponentData> componentsToUninstall = getComponentsOfProducts(productNamesToUninstall, architecture, allInstallableProducts);

        removeComponentsAlsoInProductsNotBeingUninstalled(architecture, productNamesToUninstall, componentsToUninstall, allInstallableProducts);

        // Only components present in the installed container are counted, each removed with zero
        // as its file count.
        for (ComponentData data : getLatestVersionOfComponentsByName(componentsToUninstall).values()) {
            InstallableComponent component = allInstalledComponents.getInstallableComponent(data);
            if (component != null) {
                componentAggregator.remove(component, 0l);
            }
        }
    }

    private static Set<String> createProductNameSet(InstallableProduct[] products){
        final Set<String> productNamesToInstall = new LinkedHashSet<String>();
        for (InstallableProduct product : products) {
            // Duplicate products collapse to one name while insertion order is kept.
            productNamesToInstall.add(product.getProductData().getNameVersionReleaseAndReleaseDescription());
        }
        return productNamesToInstall;
    }

    private static void removeComponentsAlsoInProductsNotBeingUninstalled(String architecture,
                                                                          Collection<String> productNamesToUninstall,
                                                                          Collection<ComponentData> componentsToUninstall,
                                                                          ProductContainer allInstallableProducts) {
        // Components still required by products that stay installed are dropped from the removal list
        for (InstallableProduct p : allInstallableProducts.getInstallableProducts()) {
            Product prod = p.getProductData();
            // A product counts as staying when its name is not in the removal set or its
            // architecture differs, compared case-insensitively, so the same product on another
            // architecture still protects its components.
            if (!productNamesToUninstall.contains(prod.getNameVersionReleaseAndReleaseDescription()) || !architecture.equalsIgnoreCase(prod.getArchitecture())) {
                removeSharedComponents(componentsToUninstall, p, architecture);
            }
        }
    }

    private static Set<ComponentData> getComponentsOfProducts(Collection<String> productNames, String architecture, ProductContainer productContainer) {
        Set<ComponentData> componentData = new LinkedHashSet<ComponentData>();
        for (String productName : productNames) {
            // Each name must resolve for this architecture; a null lookup makes the next call
            // throw NullPointerException.
            InstallableProduct prod = productContainer.getInstallableProduct(productName, architecture);
            componentData.addAll(Arrays.asList(prod.getRequiredComponents(architecture)));
        }
        return componentData;
    }

    private static void removeSharedComponents(Collection<ComponentData> sourceComponentCollection,
                                        InstallableProduct currentProduct, String architecture) {
        // Matches are gathered first and removed after the loop, since removing from the
        // collection while iterating it would throw ConcurrentModificationException.
        Collection<ComponentData> componentsToRemove = new ArrayList<ComponentData>();
        for (ComponentData comp : sourceComponentCollection) {
            // Only components that list the other product's platform are candidates for being
            // kept.
            if (comp.hasPlatform(currentProduct.getProductData().getArchitecture())) {
                if (otherProductContainsComponent(currentProduct, comp, architecture)) {
                    componentsToRemove.add(comp);
                }
            }
        }
        sourceComponentCollection.removeAll(componentsToRemove);
    }

    private static boolean otherProductContainsComponent(InstallableProduct currentProduct, ComponentData currentComp, String architecture) {
        for (ComponentData componentData : currentProduct.getRequiredComponents(architecture)) {
            // Matching ignores version and letter case, so any version of a same-named component
            // counts as shared.
            if (currentComp.getName().equalsIgnoreCase(componentData.getName())) {
                return true;
            }
        }
        return false;
    }

    private static ComponentData[] getNonSharedComponents(String nameOfProductToUninstall,
                                                   String architecture,
                                                   Collection<InstallableProduct> products,
                                                   ProductContainer allMyInstallableProducts)
    {
        final Set<ComponentData> requiredComponents = new LinkedHashSet<ComponentData>();

        // get all required components for the product to be uninstalled
        requiredComponents.addAll(Arrays.asList(allMyInstallableProducts.getInstallableProduct(nameOfProductToUninstall, architecture).getRequiredComponents(architecture)));

        // remove components shared by installed products
        for (InstallableProduct p : products) {
            // The product being uninstalled is skipped only when both its full name string and its
            // architecture match, each compared case-insensitively.
            if (p.getProductData().getNameVersionReleaseAndReleaseDescription().equalsIgnoreCase(nameOfProductToUninstall) &&
                    p.getProductData().getArchitecture().equalsIgnoreCase(architecture)) {
                continue;
            }
            removeSharedComponents(requiredComponents, p, architecture);
        }

        return requiredComponents.toArray(new ComponentData[requiredComponents.size()]);
    }

}
