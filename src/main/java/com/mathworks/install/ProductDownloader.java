/*
 * Contract for fetching the components the chosen products need on one or more platforms while
 * reporting progress to status observers. It also estimates disk space by feeding required
 * components into a ComponentAggregator.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

interface ProductDownloader {

    /**
     * platforms lists every architecture whose variant of each product is considered.
     */
    void downloadProducts(String[] platforms,
                          File installDirectory,
                          InstallableProduct[] productsToInstall,
                          InstallFlowControlHandler controlHandler,
                          ComponentContainer componentContainer,
                          ProductContainer newProducts,
                          InstallStatusObserver... observers)
            throws InterruptedException, IOException;

    void calculateSpaceRequired(String[] platforms,
                                File installDirectory,
                                InstallableProduct[] productsOnCD,
                                ComponentAggregator aggregator,
                                ProductContainer productContainer,
                                ComponentContainer componentContainer);
}
