/*
 * Holds the products offered for download and carries out the download. The constructor passes
 * each given product to addProduct. addProduct drops products of another release family and splits
 * the rest into customer-facing ones, wrapped as selectable AvailableProduct keys, and
 * non-customer-facing ones that are always downloaded. Size queries, download and the dependency
 * queries all work from the same list: the selected available products followed by every
 * non-customer-facing product. download hands that list to productDownloader, then fetches any
 * installer archive not yet present in the destination folder.
 */
package com.mathworks.install;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class DownloaderImpl implements Downloader {

    private final String[] archStrings;

    private final AppLogger appLogger;
    private final com.mathworks.instutil.Downloader downloader;
    private final ProxyConfiguration proxyConfiguration;
    private final ArchiveInputStreamExtractor archiveInputStreamExtractor;


    /**
     * Maps each wrapper offered for selection to the installable product behind it;
     * getAllProductsToBeDownloaded looks products up by the wrapper objects that
     * getAvailableProducts returns.
     */
    private final Map<AvailableProduct, InstallableProduct> availableProductMap =
            new LinkedHashMap<AvailableProduct, InstallableProduct>();

    private final InstallerDownloadInfoContainer installerDownloadInfoContainer;
    private final ProductContainer theProductContainer;
    /**
     * Products never offered for selection but included in every download and size calculation.
     */
    private final Collection<InstallableProduct> nonCustomerFacingProducts = new ArrayList<InstallableProduct>();
    private final ProductDownloader productDownloader;
    private final ComponentContainer componentContainer;
    private final Properties properties;

    DownloaderImpl(final String[] archStrings,
            final InstallableProduct[] allAvailableProducts,
            final ProductContainer theProductContainer,
            final AppLogger appLogger,
            final ComponentContainer componentContainer,
            final com.mathworks.instutil.Downloader downloader,
            final ProxyConfiguration proxyConfiguration,
            final ArchiveInputStreamExtractor archiveInputStreamExtractor,
            final ProductDownloader productDownloader,
            final Properties properties,
            final InstallerDownloadInfoContainer installerDownloadInfoContainer) {
        this.archStrings= archStrings;
        this.theProductContainer= theProductContainer;
        this.appLogger= appLogger;
        this.downloader= downloader;
        this.proxyConfiguration= proxyConfiguration;
        this.archiveInputStreamExtractor= archiveInputStreamExtractor;
        this.installerDownloadInfoContainer= installerDownloadInfoContainer;

        InstallableProduct[] allAvailProductsCopy= allAvailableProducts.clone();

        // addProduct uses only theProductContainer and appLogger, which is why both are assigned
        // before this loop. The loop runs over a copy of the array.
        for (InstallableProduct installableProduct : allAvailProductsCopy) {
            addProduct(installableProduct.getProductData());
        }

        this.productDownloader= productDownloader;
        this.componentContainer= componentContainer;
        this.properties= properties;
    }

    public long getBytesRequired(final File installationDirectory) {
        // Zero whenever no product is selected, even if non-customer-facing products exist.
        // Otherwise the component total for all products to download is added to the installer
        // bytes for the given architectures.
        if (getSelectedAvailableProducts().length == 0) {
            return 0;
        }

        return calculateSpaceRequired(getAllProductsToBeDownloaded(), installationDirectory).getTotalDownloadSize() +
            installerDownloadInfoContainer.getBytesRequired(installationDirectory, archStrings);
    }

    public long getDownloadSize(final File installationDirectory) {
        if (getSelectedAvailableProducts().length == 0) {
            return 0;
        }

        return calculateSpaceRequired(getAllProductsToBeDownloaded(), installationDirectory).getTotalDownloadSize() +
            installerDownloadInfoContainer.getDownloadSize(installationDirectory, archStrings);
    }

    public boolean folderContainsNewerVersion(final AvailableProduct product, final File destinationFolder) {
        return false;
    }

    public void addProduct(final Product product) {
        InstallableProduct installableProduct= theProductContainer.getInstallableProduct(product);

        // The release family is compared case-insensitively with the resource string. A product of
        // any other family is logged and is neither offered nor downloaded.
        if (!installableProduct.getReleaseFamily().equalsIgnoreCase(InstutilResourceKeys.RELEASE.getString())) {
            appLogger.logMsg("Found unsupported release "+
                installableProduct.getReleaseFamily()+" for product: "+
                installableProduct.getProductData().getNameVersionReleaseAndReleaseDescription());
            return;
        }

        if (installableProduct.isCustomerFacing()) {
            availableProductMap.put(new AvailableProductImpl(installableProduct), installableProduct);
        } else {
            nonCustomerFacingProducts.add(installableProduct);
        }
    }

    public AvailableProduct[] getAvailableProducts() {
        AvailableProduct[] availableProducts=
            availableProductMap.keySet().toArray(new AvailableProduct[availableProductMap.size()]);
        // The map's insertion order is discarded; callers always see the ProductComparator order,
        // which the builder relies on when deselecting duplicates.
        Arrays.sort(availableProducts, new ProductComparator());
        return availableProducts;
    }

    public AvailableProduct[] getSelectedAvailableProducts() {
        Collection<AvailableProduct> selectedProducts = new ArrayList<AvailableProduct>();
        for (AvailableProduct availableProduct : getAvailableProducts()) {
            // canInstall is the selection test, and the sorted order is kept.
            if (availableProduct.canInstall()) {
                selectedProducts.add(availableProduct);
            }
        }
        return selectedProducts.toArray(new AvailableProduct[selectedProducts.size()]);
    }

    /**
     * Selected products come first in sorted order, followed by the non-customer-facing ones in
     * the order they were added.
     */
    private InstallableProduct[] getAllProductsToBeDownloaded() {
        Collection<InstallableProduct> allProducts= new ArrayList<InstallableProduct>();
        Collection<InstallableProduct> selectedProducts= new ArrayList<InstallableProduct>();
        for (AvailableProduct availableProduct : getSelectedAvailableProducts()) {
            selectedProducts.add(availableProductMap.get(availableProduct));
        }
        allProducts.addAll(selectedProducts);
        allProducts.addAll(nonCustomerFacingProducts);
        return allProducts.toArray(new InstallableProduct[allProducts.size()]);
    }

    private ComponentSizeAggregator calculateSpaceRequired(InstallableProduct[] allProducts, File installFolder) {
        // A fresh aggregator is filled through productDownloader, so nothing carries over between
        // calls.
        ComponentSizeAggregator componentSizeAggregator = new ComponentSizeAggregator();
        productDownloader.calculateSpaceRequired(archStrings,
                installFolder, allProducts, componentSizeAggregator, theProductContainer, componentContainer);
        return componentSizeAggregator;
    }

    public AvailableProduct[] getIncompatibleProducts(final File installationDirectory) {
        return new AvailableProduct[]{};
    }

    public boolean isAnyControllingProductSelected() {
        return true;
    }

    public void download(final File destinationFolder,
            final InstallFlowControlHandler flowControlHandler,
            final InstallStatusObserver... listeners) throws IOException, InterruptedException {

        // The product list is computed once here, so selection changes made during the download do
        // not affect it.
        InstallableProduct[] allInstallableProducts= getAllProductsToBeDownloaded();

        productDownloader.downloadProducts(archStrings,
                destinationFolder,
                allInstallableProducts,
                flowControlHandler, componentContainer, theProductContainer, listeners);

        // Installers are handled after all product components. Listeners hear finished only after
        // both steps return, and an exception from either step skips that notification.
        downloadingInstallerIfNecessary(destinationFolder, flowControlHandler, listeners);

        for (InstallStatusObserver listener : listeners) {
            listener.finished();
        }
    }

    private void downloadingInstallerIfNecessary(final File destinationFolder,
            final InstallFlowControlHandler flowControlHandler,
            final InstallStatusObserver[] listeners) throws InterruptedException, IOException {
        for (Archive archive : installerDownloadInfoContainer.getArchiveCollection()) {
            // An installer file already present under its archive name is neither downloaded nor
            // extracted again.
            File installer= new File(destinationFolder, archive.getName());
            if (!installer.exists()) {
                appLogger.logMsg("Starting Download: Installer "+installer.getAbsolutePath());
                downloader.download(proxyConfiguration,
                        archive.getArchiveDownloadUrl(), installer, new IOObserver[]{new IOObserver() {
                    // Each progress update is forwarded to every listener before the flow control
                    // state is checked; the result of that check is handed back to the downloader.
                    public boolean updateBytes(final long numberOfBytes) throws InterruptedException {
                        for (InstallStatusObserver listener : listeners) {
                            listener.downloadingInstaller(numberOfBytes);
                        }
                        return flowControlHandler.checkTaskState();
                    }                        
                }});
                // The downloaded archive is extracted into the destination folder unless
                // checkIfInstallingOverSelfOnWindows returns true for this archive's platform.
                if (!installerDownloadInfoContainer.checkIfInstallingOverSelfOnWindows(properties, destinationFolder, archive.getPlatform())) {
                    archiveInputStreamExtractor.extract(FileUtils.openInputStream(installer), destinationFolder, flowControlHandler, listeners);
                }
            } 
        }
    }

    public Product[] getDependencies() {
        // Keyed by product number, so a product required by several products appears once, and the
        // last product seen for a number is kept. Example: if two products both require number 12,
        // the result has a single entry for 12.
        Map<Integer, Product> nonControllingProductNumbersToBeDownloaded= new HashMap<Integer, Product>();
        for (InstallableProduct installableProduct : getAllProductsToBeDownloaded()) {
            for (Product product : installableProduct.getRequiredProducts()) {
                nonControllingProductNumbersToBeDownloaded.put(product.getProductNumber(), product);
            }
        }
        Collection<Product> values = nonControllingProductNumbersToBeDownloaded.values();
        return values.toArray(new Product[values.size()]);
    }

    public Product[] getDependencySatisfiers(File installationDir) {
        // The set removes duplicates between products already downloaded and products about to be
        // downloaded.
        Collection<Product> satisfiers = new HashSet<Product>();
        satisfiers.addAll(Arrays.asList(getAllProductsAlreadyDownloaded()));
        satisfiers.addAll(Arrays.asList(getAllSelectedProducts()));
        return satisfiers.toArray(new Product[satisfiers.size()]);
    }

    private Product[] getAllSelectedProducts() {
        return getProducts(getAllProductsToBeDownloaded());
    }

    private Product[] getAllProductsAlreadyDownloaded() {
        Collection<AvailableProduct> alreadyDownloaded = new HashSet<AvailableProduct>();
        AvailableProduct[] availableProducts= availableProductMap.keySet().toArray(new AvailableProduct[availableProductMap.size()]);
        for (AvailableProduct product : availableProducts) {
            // A download size of zero marks a product as already downloaded, whether or not it is
            // selected.
            if (product.getDownloadSize() == 0) {
                alreadyDownloaded.add(product);
            }
        }
        return alreadyDownloaded.toArray(new Product[alreadyDownloaded.size()]);
    }

    private static Product[] getProducts(final InstallableProduct[] installableProducts) {
        Collection<Product> products = new ArrayList<Product>();
        // Keeps the input order, with one product data entry per installable product.
        for (InstallableProduct installableProduct : installableProducts) {
            products.add(installableProduct.getProductData());
        }
        return products.toArray(new Product[products.size()]);
    }
}
