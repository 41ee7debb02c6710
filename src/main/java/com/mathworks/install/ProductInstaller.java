/*
 * Declares the operations for fetching product components into a download folder, installing
 * products into an install folder, removing them, and estimating that work before it starts. Every
 * call takes the target architecture, arrays of products, and containers describing the products
 * and components already known. The two long-returning methods give unit counts for progress,
 * while calculateSpaceRequired reports through the aggregator it is handed. Observers passed as
 * varargs receive status events during the long-running calls.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ProductInstaller {
    void installProducts(String platform,
                         File installDir,
                         File downloadDir,
                         InstallableProduct[] productsToInstall,
                         InstallOption[] options,
                         InstallFlowControlHandler pauser,
                         ComponentContainer componentContainer,
                         InstallStatusObserver... observers)
            throws IOException, InterruptedException;

    void downloadProducts(String architecture,
                          File downloadDir,
                          InstallableProduct[] productsToDownload,
                          InstallFlowControlHandler downloadPauser,
                          ComponentContainer componentContainer,
                          InstallStatusObserver... observers)
            throws InterruptedException, IOException;

    /**
     * Both arrays are taken so that components being replaced and components being removed can be
     * weighed together against what is already installed.
     */
    long getInstallUnits(String platform,
                         File installDir,
                         InstallableProduct[] productsToInstall,
                         InstallableProduct[] productsToUninstall,
                         InstallOption[] options,
                         ProductContainer allInstallableProducts,
                         ComponentContainer allMyComponents);

    /**
     * The product container lets an implementation keep components that products staying installed
     * still require.
     */
    void uninstallProducts(String platform,
                           File installDir,
                           InstallableProduct[] productsToUninstall,
                           InstallOption[] options,
                           InstallFlowControlHandler pauser,
                           ProductContainer allMyInstallableProducts,
                           ComponentContainer allInstalledComponents,
                           InstallStatusObserver... observers)
            throws IOException, InterruptedException;

    long getUninstallUnits(String architecture,
                           File installDir,
                           InstallableProduct[] productsToUninstall,
                           InstallOption[] options,
                           ProductContainer allMyInstallableProducts,
                           ComponentContainer allMyComponents);

    /**
     * Nothing is returned; totals accumulate in the aggregator passed in, so the caller reads them
     * from it afterwards.
     */
    void calculateSpaceRequired(String platform,
                                File installDir, 
                                InstallableProduct[] productsToInstall,
                                InstallableProduct[] productsToUninstall,
                                ProductContainer allInstallableProducts,
                                ComponentContainer allInstalledComponents,
                                ComponentAggregator aggregator);
}
