/*
 * Holds the product selection for one installer run and drives install, download and uninstall by
 * handing product and option arrays to each configured ProductInstaller in turn. Offered products
 * are split at construction into customer-facing ones, kept as selectable entries, and
 * non-customer-facing ones, which are added to the product list of every install and download. The
 * installed state of each directory is read once through the file-list factory and cached as a
 * paired product and component container, which every size, unit, overwrite and compatibility
 * query reuses. install first uninstalls whatever the selection would overwrite, then installs,
 * then rewrites the contents data and finally signals observers.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

/**
 * Selection is not stored here: a product counts as selected when its AvailableProduct key reports
 * canInstall, so each query recomputes the selection from the map.
 */
final class InstallerImpl implements Installer {
    /**
     * Architecture names compared case-insensitively with arch to detect 32-bit and 64-bit Windows
     * products mixed in one folder.
     */
    private static final String WIN64 = "win64";
    private static final String WIN32 = "win32";

    /**
     * Target architecture passed to every ProductInstaller call and used to pick which installed
     * products a container returns.
     */
    private final String arch;
    /**
     * Customer-facing products keyed by their selectable wrapper; LinkedHashMap keeps insertion
     * order, though getAvailableProducts re-sorts the keys anyway.
     */
    private final Map<AvailableProduct, InstallableProduct> availableProductMap = new LinkedHashMap<AvailableProduct, InstallableProduct>();
    /**
     * Per-directory cache of installed products, filled together with componentContainerMap by
     * populateContainers and never cleared, so the installed state seen is the one read at the
     * first lookup for that File.
     */
    private final Map<File, ProductContainer> productContainerMap = new HashMap<File, ProductContainer>();
    private final Map<File, ComponentContainer> componentContainerMap = new HashMap<File, ComponentContainer>();

    private final ProductInstaller[] productInstallers;
    private final InstallOptionProvider installOptionProvider;
    /**
     * Writes the contents data for a directory after install or uninstall changes it.
     */
    private final InstalledProductData fileList;

    private final InstalledProductDataFactory fileListFactory;
    /**
     * Source of InstallableProduct wrappers for products passed to addProduct; separate from the
     * per-directory installed containers.
     */
    private final ProductContainer theProductContainer;
    private final IO io;
    private final AppLogger appLogger;

    /**
     * Options used by the next install or uninstall; the constructor sets defaults, and
     * setInstallOptions or setUninstallOptions replace them.
     */
    private InstallOption[] installOptions;

    // Products that are not customer facing but still need to be installed
    private final Collection<InstallableProduct> nonCustomerFacingProducts = new ArrayList<>();

    /**
     * Each passed product is re-resolved through productContainer by its Product data, so the maps
     * hold the container's wrapper, not the passed object.
     */
    @Inject
    InstallerImpl(String arch, InstallableProduct[] products, InstallOptionProvider installOptionProvider, InstalledProductData installedProductData, InstalledProductDataFactory fileListFactory, ProductContainer productContainer, IO io, AppLogger appLogger, ProductInstaller... productInstallers) {
        this.arch = arch;
        this.fileListFactory = fileListFactory;
        this.theProductContainer = productContainer;
        this.io = io;
        this.appLogger = appLogger;
        for (InstallableProduct product : products.clone()) {
            addProduct(product.getProductData());
        }

        this.installOptionProvider = installOptionProvider;
        fileList = installedProductData;

        this.productInstallers = productInstallers.clone();

        // Must run last: it reads the selection built by the addProduct loop and calls
        // installOptionProvider, assigned just above.
        installOptions = getInstallOptionsForCurrentProductSelection();
    }

    /**
     * Products rejected by ProductCorrelator are only logged and never offered. Customer-facing
     * ones become selectable entries; the rest are queued for every install. Adding the same
     * non-customer-facing product twice queues it twice, since the list does not deduplicate.
     */
    @Override
    public void addProduct(Product p) {
        InstallableProduct installableProduct = theProductContainer.getInstallableProduct(p);
        if(ProductCorrelator.shouldAddProduct(installableProduct.getProductData())) {
            if(installableProduct.isCustomerFacing()) {
                availableProductMap.put(new AvailableProductImpl(installableProduct), installableProduct);
            } else {
                nonCustomerFacingProducts.add(installableProduct);
            }
        } else {
            appLogger.logMsg("Found unsupported release family " + installableProduct.getReleaseFamily() + " or description " + installableProduct.getReleaseDescription() + " for product: " + installableProduct.getProductData().getNameVersionReleaseAndReleaseDescription());
        }
    }

    /**
     * Overwritten products are computed from the cached installed state, uninstalled with the
     * options for the customer-facing products being replaced, then each ProductInstaller installs
     * the full product list with the current installOptions. An exception from any step skips the
     * contents write and the finished calls.
     */
    public void install(File installDir, File appDataDir, InstallFlowControlHandler installFlowControlHandler, InstallStatusObserver... observers) throws IOException, InterruptedException {
        InstallableProduct[] productsToBeOverwritten = getAllProductsToBeOverwritten(installDir);

        uninstallProducts(installDir, installFlowControlHandler, productsToBeOverwritten, getOptionsToBeUninstalled(installDir), observers);

        InstallableProduct[] productsToBeInstalled = getAllProductsToBeInstalled();
        for (ProductInstaller installer : productInstallers) {
            installer.installProducts(arch, installDir, appDataDir, productsToBeInstalled, installOptions, installFlowControlHandler, getComponentContainer(installDir), observers);
        }

        // Passes every available product, selected or not, to the contents writer.
        fileList.writeContentsData(installDir, getAvailableProducts());
        for (final InstallStatusObserver o : observers) {
            o.finished();
        }
    }

    @Override
    public void download(File appDataDir, InstallFlowControlHandler installFlowControlHandler, InstallStatusObserver... observers) throws IOException, InterruptedException {
        InstallableProduct[] productsToBeInstalled = getAllProductsToBeInstalled();
        for (ProductInstaller installer : productInstallers) {
            installer.downloadProducts(arch, appDataDir, productsToBeInstalled, installFlowControlHandler, getComponentContainer(appDataDir), observers);
        }

        for (final InstallStatusObserver o : observers) {
            o.finished();
        }
    }

    /**
     * Does nothing, not even the contents write, when the product array is empty; otherwise every
     * ProductInstaller gets the same products and options, and the contents data is rewritten once
     * after all of them.
     */
    private void uninstallProducts(File installDir, InstallFlowControlHandler installFlowControlHandler, InstallableProduct[] productsToBeUninstalled, InstallOption[] installOptionsForUninstall, InstallStatusObserver... observers) throws IOException, InterruptedException {
        if(productsToBeUninstalled(productsToBeUninstalled)) {
            for (ProductInstaller installer : productInstallers) {
                installer.uninstallProducts(arch, installDir, productsToBeUninstalled, installOptionsForUninstall, installFlowControlHandler, getInstalledProductContainer(installDir), getComponentContainer(installDir), observers);
            }

            fileList.writeContentsData(installDir, getAvailableProducts());
        }
    }


    /**
     * Removes the selected customer-facing products in reverse of their sorted order, using
     * installOptions as last set. Reversing in place is fine because
     * getSelectedCustomerFacingProducts builds a fresh array on each call, and the Arrays.asList
     * view allows reordering though not resizing.
     */
    public void uninstall(File installDir, InstallFlowControlHandler installFlowControlHandler, InstallStatusObserver... observers) throws IOException, InterruptedException {
        List<InstallableProduct> productsToUninstall = Arrays.asList(getSelectedCustomerFacingProducts());
        Collections.reverse(productsToUninstall);
        uninstallProducts(installDir, installFlowControlHandler, productsToUninstall.toArray(new InstallableProduct[productsToUninstall.size()]), installOptions, observers);

        for (final InstallStatusObserver o : observers) {
            o.finished();
        }
    }

    /**
     * Union of the required products of every selected customer-facing product; the HashSet drops
     * duplicates, so the result order is unspecified.
     */
    public Product[] getDependencies() {
        Collection<Product> requiredProducts = new HashSet<Product>();
        for (InstallableProduct installableProduct : getSelectedCustomerFacingProducts()) {
            requiredProducts.addAll(asList(installableProduct.getRequiredProducts()));
        }

        return requiredProducts.toArray(new Product[requiredProducts.size()]);
    }

    @Override
    public Product[] getDependencySatisfiers(File appDataDir) {
        Collection<Product> requiredProducts = new HashSet<Product>();

        // List of installed products that will be around after this install is run in the list of satisfiers
        requiredProducts.addAll(asList(filterOutProductsFromOtherReleases(getProducts(getInstalledCustomerFacingProducts(appDataDir)))));
        // List of installable products that we attempted to install as satisfiers
        requiredProducts.addAll(asList(getProducts(getSelectedCustomerFacingProducts())));
        return requiredProducts.toArray(new Product[requiredProducts.size()]);
    }

    /**
     * Keeps, in input order, only products ProductCorrelator.shouldAddProduct accepts, the same
     * test addProduct applies to offered products.
     */
    private static Product[] filterOutProductsFromOtherReleases(Product[] products) {
        Collection<Product> copy = new ArrayList<Product>();
        for (Product p : products) {
            if(ProductCorrelator.shouldAddProduct(p)) {
                copy.add(p);
            }
        }
        return copy.toArray(new Product[copy.size()]);
    }

    /**
     * Finds installed products that stay but require a product due for removal. Example: installed
     * A requires installed B, B is selected again so it is in the removal list and A is not, so A
     * is returned. Required products that are not installed map to null and never match. The
     * result is sorted with ProductComparator.
     */
    public Product[] getProductsThatDependOnProductsToBeUninstalled(File appDataDir) {
        Collection<Product> productsThatRequireProductsToBeRemovedList = new HashSet<Product>();
        InstallableProduct[] existingInstallableProducts = getInstalledCustomerFacingProducts(appDataDir);

        Map<Product, InstallableProduct> productToInstallableProductMap = getProductToInstallableProductMap(existingInstallableProducts);

        Collection<InstallableProduct> productsToBeRemovedList = asList(getCustomerFacingProductsToBeRemoved(appDataDir));

        for (InstallableProduct existingInstallableProduct : existingInstallableProducts) {
            if (!productsToBeRemovedList.contains(existingInstallableProduct)) {
                Product[] requiredProducts = existingInstallableProduct.getRequiredProducts();

                for (Product requiredProduct : requiredProducts) {
                    InstallableProduct installableProduct = productToInstallableProductMap.get(requiredProduct);

                    if (productsToBeRemovedList.contains(installableProduct)) {
                        productsThatRequireProductsToBeRemovedList.add(existingInstallableProduct.getProductData());
                    }
                }
            }
        }

        Product[] products = productsThatRequireProductsToBeRemovedList.toArray(new Product[productsThatRequireProductsToBeRemovedList.size()]);
        Arrays.sort(products, new ProductComparator());
        return products;
    }

    /**
     * Returns 0 when nothing customer-facing is selected, even if non-customer-facing products
     * exist; otherwise the installers' total size for the full product list against installDir.
     */
    public long getBytesRequired(File installDir) {
        if (getSelectedAvailableProducts().length == 0) {
            return 0;
        }
        ComponentSizeAggregator aggregator = calculateSpaceRequired(getAllProductsToBeInstalled(), installDir);
        return aggregator.getTotalSize();
    }

    /**
     * Every ProductInstaller adds into one shared aggregator, so its totals are sums across
     * installers; the overwritten products are passed alongside so each installer sees what the
     * install replaces.
     */
    private ComponentSizeAggregator calculateSpaceRequired(InstallableProduct[] productsToBeInstalled, File installDir) {
        ComponentSizeAggregator aggregator = new ComponentSizeAggregator();
        InstallableProduct[] productsToBeOverwritten = getAllProductsToBeOverwritten(installDir);

        for (ProductInstaller installer : productInstallers) {
            installer.calculateSpaceRequired(arch, installDir, productsToBeInstalled, productsToBeOverwritten, getInstalledProductContainer(installDir), getComponentContainer(installDir), aggregator);
        }
        return aggregator;
    }

    /**
     * Same zero shortcut as getBytesRequired; appDataDir is passed where an install directory is
     * expected, so its cached containers supply the overwrite list.
     */
    @Override public long getDownloadSize(File appDataDir) {
        if (getSelectedAvailableProducts().length == 0) {
            return 0;
        }
        ComponentSizeAggregator aggregator = calculateSpaceRequired(getAllProductsToBeInstalled(), appDataDir);
        return aggregator.getTotalDownloadSize();
    }

    /**
     * Progress units for uninstalling the customer-facing products the selection would remove,
     * using the current installOptions.
     */
    @Override public long getUninstallTotalUnits(File installDir) {
        return getUninstallTotalUnits(installDir, getCustomerFacingProductsToBeRemoved(installDir), installOptions);
    }

    /**
     * Sum of each ProductInstaller's units; 0 without asking any installer when the array is
     * empty.
     */
    private long getUninstallTotalUnits(File installDir, InstallableProduct[] installedProductsToBeUninstalled, InstallOption[] installOptionsForUninstall) {
        long total = 0;
        if(productsToBeUninstalled(installedProductsToBeUninstalled)) {
            for (ProductInstaller productInstaller: productInstallers) {
                total += productInstaller.getUninstallUnits(arch, installDir, installedProductsToBeUninstalled, installOptionsForUninstall, getInstalledProductContainer(installDir), getComponentContainer(installDir));
            }
        }
        return total;
    }

    /**
     * True for a non-empty array; a null array throws NullPointerException.
     */
    private static boolean productsToBeUninstalled(InstallableProduct[] installedProductsToBeUninstalled) {
        return installedProductsToBeUninstalled.length > 0;
    }

    /**
     * Install units from every installer plus the uninstall units for the products this install
     * overwrites.
     */
    public long getInstallTotalUnits(File installDir) {
        long total = 0;
        InstallableProduct[] productsToBeInstalled = getAllProductsToBeInstalled();
        InstallableProduct[] productsToBeOverWritten = getAllProductsToBeOverwritten(installDir);

        for (ProductInstaller productInstaller : productInstallers) {
            total += productInstaller.getInstallUnits(arch, installDir, productsToBeInstalled, productsToBeOverWritten, installOptions, getInstalledProductContainer(installDir), getComponentContainer(installDir));
        }

        // Note that we only want to uninstall the things that are actually being installed here
        // An install needs to first uninstall any products that it might overwrite.
        // However, we might get other installable products that aren't being installed which would get included in the total units calculation if we didn't take care
        // Calculating the total units here using productsToBeOverWritten, rather than custFacingProductsToBeRemoved, will mean that this more closely matches the actual units used in an install
        total += getUninstallTotalUnits(installDir, productsToBeOverWritten, getOptionsToBeUninstalled(installDir));

        return total;
    }

    /**
     * Uninstall options for the customer-facing products the current selection would remove from
     * installDir.
     */
    private InstallOption[] getOptionsToBeUninstalled(File installDir) {
        return installOptionProvider.getUninstallOptions(getProducts(getCustomerFacingProductsToBeRemoved(installDir)));
    }

    public InstallOption getDefaultPreferencesOption() {
        return installOptionProvider.getDefaultPreferencesOption();
    }

    /**
     * Replaces installOptions with the provider's uninstall options for the selected products,
     * plus each passed option that isSelected, but passed options are kept only when a controlling
     * product is selected. Example: two passed options, one selected, with a controlling product
     * selected, gives the provider's options plus that one.
     */
    public void setUninstallOptions(InstallOption... options) {
        Collection<Product> products = new ArrayList<Product>();
        Collection<InstallOption> uninstallOptions = new ArrayList<InstallOption>();

        products.addAll(asList(getProducts(getSelectedCustomerFacingProducts())));
        uninstallOptions.addAll(asList(installOptionProvider.getUninstallOptions(products.toArray(new Product[products.size()]))));

        for (InstallOption uninstallOption : options) {
            if (isAnyControllingProductSelected()) {
                if (uninstallOption.isSelected()) {
                    uninstallOptions.add(uninstallOption);
                }
            }
        }

        installOptions = uninstallOptions.toArray(new InstallOption[uninstallOptions.size()]);
    }

    /**
     * Builds a new array of the map keys sorted by ProductComparator on each call, so callers may
     * reorder it freely.
     */
    public AvailableProduct[] getAvailableProducts() {
        AvailableProduct[] prods = availableProductMap.keySet().toArray(new AvailableProduct[availableProductMap.size()]);
        Arrays.sort(prods, new ProductComparator());
        return prods;
    }

    /**
     * Loads both containers for installDir on first use; the two maps are always filled together,
     * so a miss in one means a miss in both. The cache methods synchronize on this, so one
     * directory is not read twice at once.
     */
    private synchronized ProductContainer getInstalledProductContainer(File installDir) {
        if (productContainerMap.containsKey(installDir)) {
            return productContainerMap.get(installDir);
        }

        populateContainers(installDir);
        return productContainerMap.get(installDir);
    }

    private synchronized ComponentContainer getComponentContainer(File instDir) {
        if (componentContainerMap.containsKey(instDir)) {
            return componentContainerMap.get(instDir);
        }

        populateContainers(instDir);
        return componentContainerMap.get(instDir);
    }

    /**
     * If reading installed data throws, fresh empty containers replace the partly filled ones and
     * are cached, so the directory then looks as if nothing is installed. The product container is
     * built over the component container, keeping the pair linked.
     */
    private synchronized void populateContainers(File installDir) {
        ComponentContainerImpl compContainer = new ComponentContainerImpl();
        ProductContainerImpl prodContainer = new ProductContainerImpl(compContainer);
        try {
            fileListFactory.createInstalledProductData(installDir, prodContainer, compContainer);
        } catch (Exception ex) {
            compContainer = new ComponentContainerImpl();
            prodContainer = new ProductContainerImpl(compContainer);
        }

        componentContainerMap.put(installDir, compContainer);
        productContainerMap.put(installDir, prodContainer);
    }

    /**
     * With an appdata folder the file list must validate, and when nothing is installed for this
     * arch the folder is also checked for products of the other Windows architecture. Without
     * appdata, a bin folder for arch means an installation lacking a file list: arch win64 with
     * installDir/bin/win64 present throws.
     */
    public void checkIfOverwritePossible(File installDir) throws InvalidInstallationFolderException {
        File binDir = new File(new File(installDir, "bin"), arch);
        if (appdataExists(installDir)) {
            validateFileList(installDir);
            if (fileListEmptyForThisArchitecture(installDir)) {
                // At most one of these two checks can throw, since each compares arch with a
                // different constant.
                checkWin32OnWin64(installDir);
                checkWin64OnWin32(installDir);
            }
        } else if (io.isDirectory(binDir)) {
            throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_NO_FILE_LIST.getString());
        }
    }

    /**
     * Validation against all available products is done by a version-data object from the factory;
     * its exception propagates to the caller.
     */
    private void validateFileList(File installDir) throws InvalidInstallationFolderException {
        fileListFactory.createInstalledProductDataVersion().validate(installDir, getAvailableProducts());
    }

    private boolean appdataExists(File installDir) {
        return io.isDirectory(new File(installDir, "appdata"));
    }

    /**
     * For a win64 install, any win32 product recorded in the folder is an error; the arch test
     * ignores case.
     */
    private void checkWin64OnWin32(File installDir) throws InvalidInstallationFolderException {
        if (arch.equalsIgnoreCase(WIN64)) {
            if (getAllInstalledProducts(installDir, WIN32).length > 0) {
                throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_WIN64_ON_WIN32.getString());
            }
        }
    }

    /**
     * Mirror of checkWin64OnWin32: a win32 install fails when win64 products are recorded in the
     * folder.
     */
    private void checkWin32OnWin64(File installDir) throws InvalidInstallationFolderException {
        if (arch.equalsIgnoreCase(WIN32)) {
            if (getAllInstalledProducts(installDir, WIN64).length > 0) {
                throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_WIN32_ON_WIN64.getString());
            }
        }
    }

    /**
     * True when the cached container holds no products for arch.
     */
    private boolean fileListEmptyForThisArchitecture(File installDir) {
        return getAllInstalledProducts(installDir).length == 0;
    }

    /**
     * Matches installed customer-facing products against selected ones with
     * productsEquivalentForOperation; a selected product is added once for each installed product
     * it matches.
     */
    public AvailableProduct[] getSelectedProductsAlreadyInstalled(File installDir) {
        Collection<AvailableProduct> existingProducts = new ArrayList<AvailableProduct>();
        InstallableProduct[] installedProducts = getInstalledCustomerFacingProducts(installDir);

        for (InstallableProduct installedProduct : installedProducts) {
            for (AvailableProduct selectedAvailableProduct : getSelectedAvailableProducts()) {
                if (productsEquivalentForOperation(installedProduct, availableProductMap.get(selectedAvailableProduct))) {
                    existingProducts.add(selectedAvailableProduct);
                }
            }
        }

        return existingProducts.toArray(new AvailableProduct[existingProducts.size()]);
    }

    /**
     * If any selected controlling product clashes with what is installed, every installed
     * customer-facing product is removed; otherwise only those equivalent to a selected product,
     * once per match.
     */
    private InstallableProduct[] getCustomerFacingProductsToBeRemoved(File installDir) {
        if (getIncompatibleProducts(installDir).length > 0) {
            return getInstalledCustomerFacingProducts(installDir);
        }

        Collection<InstallableProduct> productsToBeRemoved = new ArrayList<InstallableProduct>();
        for (InstallableProduct installedProduct : getInstalledCustomerFacingProducts(installDir)) {
            for (AvailableProduct availableProduct: getSelectedAvailableProducts()) {
                if(productsEquivalentForOperation(installedProduct, availableProductMap.get(availableProduct))) {
                    productsToBeRemoved.add(installedProduct);
                }
            }
        }
        return productsToBeRemoved.toArray(new InstallableProduct[productsToBeRemoved.size()]);
    }
    /**
     * Same rule as the customer-facing variant but over all installed products for arch and the
     * full install list, non-customer-facing products included.
     */
    private InstallableProduct[] getAllProductsToBeOverwritten(File installDir) {
        if (getIncompatibleProducts(installDir).length > 0) {
            return getAllInstalledProducts(installDir);
        }

        Collection<InstallableProduct> productsToBeRemoved = new ArrayList<InstallableProduct>();
        for (InstallableProduct installedProduct : getAllInstalledProducts(installDir)) {
            for (InstallableProduct availableProduct : getAllProductsToBeInstalled()) {
                if (productsEquivalentForOperation(installedProduct, availableProduct)) {
                    productsToBeRemoved.add(installedProduct);
                }
            }
        }
        return productsToBeRemoved.toArray(new InstallableProduct[productsToBeRemoved.size()]);
    }

    /**
     * Equivalent means same family and type, same product number, and either a different version
     * or the same architecture. Example: number 1, both at version 9.1, architectures win64 and
     * win32 gives false; versions 9.1 and 9.2 give true whatever the architectures.
     */
    private boolean productsEquivalentForOperation(InstallableProduct installedProduct, InstallableProduct availableProduct) {
        boolean productsEquivalent = false;
        if(ProductCorrelator.isSameFamilyAndType(installedProduct, availableProduct)) {
            Product installedProductData = installedProduct.getProductData();
            Product availableProductData = availableProduct.getProductData();
            if(availableProductData.getProductNumber() == installedProductData.getProductNumber()
                    && (VersionUtils.compareVersionNumbers(availableProductData.getVersion(), installedProductData.getVersion()) != 0 ||
                        availableProductData.getArchitecture().equalsIgnoreCase(installedProductData.getArchitecture()))) {
                productsEquivalent = true;
            }
        }
        return productsEquivalent;
    }

    /**
     * Maps selected keys back to their InstallableProduct in order; a key absent from the map
     * yields a null element.
     */
    private InstallableProduct[] toInstallableProducts(AvailableProduct[] availableProducts) {
        Collection<InstallableProduct> installableProductsCollection = new ArrayList<InstallableProduct>();
        for(AvailableProduct availableProduct: availableProducts) {
            installableProductsCollection.add(availableProductMap.get(availableProduct));
        }
        return installableProductsCollection.toArray(new InstallableProduct[installableProductsCollection.size()]);
    }

    /**
     * Only controlling selected products are checked: each is reported once for every installed
     * product of a different family or type, so one product can appear several times. Any
     * non-empty result makes the removal and overwrite lists take everything installed.
     */
    public AvailableProduct[] getIncompatibleProducts(File installDir) {
        Collection<AvailableProduct> incompatibleProductsList = new ArrayList<AvailableProduct>();
        AvailableProduct[] selectedAvailableProducts = getSelectedAvailableProducts();
        InstallableProduct[] installedProducts = getAllInstalledProducts(installDir);
        for (AvailableProduct selectedAvailableProduct : selectedAvailableProducts) {
            InstallableProduct installableProduct = availableProductMap.get(selectedAvailableProduct);
            if (installableProduct.getProductData().isControlling()) {
                for (InstallableProduct installedProduct : installedProducts) {
                    if (!ProductCorrelator.isSameFamilyAndType(installableProduct, installedProduct)) {
                        incompatibleProductsList.add(selectedAvailableProduct);
                    }
                }
            }
        }
        return incompatibleProductsList.toArray(new AvailableProduct[incompatibleProductsList.size()]);
    }

    /**
     * True as soon as an installed product for arch with the same product number compares positive
     * against the available product's version; products with other numbers are ignored.
     */
    public boolean folderContainsNewerVersion(AvailableProduct availableProduct, File installDir) {
        InstallableProduct[] installedProducts = getAllInstalledProducts(installDir);
        for (InstallableProduct installedProduct : installedProducts) {
            Product installedProductData = installedProduct.getProductData();
            Product availableProductData = availableProductMap.get(availableProduct).getProductData();
            if (availableProductData.getProductNumber() == installedProductData.getProductNumber()) {
                String version1 = installedProductData.getVersion();
                String version2 = availableProductData.getVersion();
                if (VersionUtils.compareVersionNumbers(version1, version2) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Products from getAllInstalledProducts that report isCustomerFacing, in the same sorted
     * order.
     */
    private InstallableProduct[] getInstalledCustomerFacingProducts(File installDir) {
        Collection<InstallableProduct> result = new ArrayList<InstallableProduct>();

        for (InstallableProduct product : getAllInstalledProducts(installDir)) {
            if(product.isCustomerFacing()) {
                result.add(product);
            }
        }

        return result.toArray(new InstallableProduct[result.size()]);
    }

    /**
     * Products recorded for this installer's arch in the cached container, sorted with
     * InstallableProductComparator; the overload below takes another architecture for the
     * cross-architecture checks.
     */
    private InstallableProduct[] getAllInstalledProducts(File installDir) {
        InstallableProduct[] installableProducts = getInstalledProductContainer(installDir).getInstallableProducts(arch);
        Arrays.sort(installableProducts, new InstallableProductComparator());
        return installableProducts;
    }

    private InstallableProduct[] getAllInstalledProducts(File installDir, String architecture) {
        InstallableProduct[] installableProducts = getInstalledProductContainer(installDir).getInstallableProducts(architecture);
        Arrays.sort(installableProducts, new InstallableProductComparator());
        return installableProducts;
    }

    /**
     * Default options for the extra products followed by the selected customer-facing ones; with
     * no extras it gives the options the constructor starts from.
     */
    public InstallOption[] getInstallOptionsForCurrentProductSelection(Product... extraProducts) {
        Collection<Product> products = new ArrayList<Product>();
        products.addAll(asList(extraProducts));
        products.addAll(asList(getProducts(getSelectedCustomerFacingProducts())));
        return getInstallOptions(products.toArray(new Product[products.size()]));
    }

    private static Product[] getProducts(InstallableProduct[] installableProducts) {
        Collection<Product> products = new ArrayList<Product>();
        for (InstallableProduct installableProduct : installableProducts) {
            products.add(installableProduct.getProductData());
        }
        return products.toArray(new Product[products.size()]);
    }

    private InstallOption[] getInstallOptions(Product[] products) {
        return installOptionProvider.getDefaultInstallOptions(products);
    }

    /**
     * Scans only selected customer-facing products; non-customer-facing ones never count.
     */
    public boolean isAnyControllingProductSelected() {
        for (InstallableProduct installableProduct : getSelectedCustomerFacingProducts()) {
            if (installableProduct.getProductData().isControlling()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach install or uninstall; a
     * null array throws NullPointerException.
     */
    public void setInstallOptions(InstallOption[] installOptions) {
        this.installOptions = installOptions.clone();
    }

    /**
     * Selected customer-facing products in sorted order, then every non-customer-facing product in
     * the order added.
     */
    private InstallableProduct[] getAllProductsToBeInstalled() {
        Collection<InstallableProduct> productsToBeInstalled = new ArrayList<InstallableProduct>();
        productsToBeInstalled.addAll(asList(getSelectedCustomerFacingProducts()));
        productsToBeInstalled.addAll(nonCustomerFacingProducts);
        return productsToBeInstalled.toArray(new InstallableProduct[productsToBeInstalled.size()]);
    }

    private InstallableProduct[] getSelectedCustomerFacingProducts() {
        return toInstallableProducts(getSelectedAvailableProducts());
    }

    /**
     * Recomputed on each call from canInstall on the sorted keys, so it reflects the latest
     * selection.
     */
    public AvailableProduct[] getSelectedAvailableProducts() {
        Collection<AvailableProduct> availableProducts = new ArrayList<AvailableProduct>();
        for (AvailableProduct availableProd : getAvailableProducts()) {
            if (availableProd.canInstall()) {
                availableProducts.add(availableProd);
            }
        }

        return availableProducts.toArray(new AvailableProduct[availableProducts.size()]);
    }

    /**
     * Keys by product data; if two installed products have equal data, the later one wins.
     */
    private static Map<Product, InstallableProduct> getProductToInstallableProductMap(InstallableProduct[] installedInstallableProducts) {
        Map<Product, InstallableProduct> installableProductsMap = new HashMap<Product, InstallableProduct>();
        for (InstallableProduct installedInstallableProduct : installedInstallableProducts) {
            installableProductsMap.put(installedInstallableProduct.getProductData(), installedInstallableProduct);
        }
        return installableProductsMap;
    }

    /**
     * True if any product in the full install list, non-customer-facing included, can activate
     * with configuration; false for an empty list.
     */
    @Override
    public boolean canActivate(InstallConfiguration configuration) {
        InstallableProduct[] productsToBeInstalled = getAllProductsToBeInstalled();
        for(InstallableProduct product : productsToBeInstalled) {
            if(product.canActivate(configuration)) {
                return true;
            }
        }
        return false;
    }
}
