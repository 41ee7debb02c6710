/*
 * Declares how InstalledProductData is created for an install directory from product and component
 * containers, and how its version object is created.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

interface InstalledProductDataFactory {

    InstalledProductData createInstalledProductData(File installDir,
                                                    ProductContainer productContainer,
                                                    ComponentContainer componentContainer) throws IOException, ExecutionException, XMLParseException, InterruptedException;

    InstalledProductDataVersion createInstalledProductDataVersion();
}
