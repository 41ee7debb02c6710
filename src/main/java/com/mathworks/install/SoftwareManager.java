/*
 * Declares queries and actions on a set of available products: sizes of space and download against
 * a target folder, which products are selected, incompatible or newer there, product dependencies
 * and what satisfies them, and downloading the selection with pause handling and status observers.
 */
package com.mathworks.install;

import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

public interface SoftwareManager
{
    long getBytesRequired(File targetFolder);

    long getDownloadSize(File targetFolder);

    boolean folderContainsNewerVersion(AvailableProduct product, File targetFolder);

    void addProduct(Product product);

    AvailableProduct[] getAvailableProducts();

    AvailableProduct[] getSelectedAvailableProducts();

    AvailableProduct[] getIncompatibleProducts(File existingVersion);

    boolean isAnyControllingProductSelected();

    void download(File downloadFolder,
                  InstallFlowControlHandler handler,
                  InstallStatusObserver... observers) throws IOException, InterruptedException;

    Product[] getDependencies();

    Product[] getDependencySatisfiers(File existingVersion);
}
