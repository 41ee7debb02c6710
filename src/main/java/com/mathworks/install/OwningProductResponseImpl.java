/*
 * Holds the products found to own files and the files no product owns, as fixed-size list views
 * over the constructor's arrays; each getter returns a fresh array copy.
 */
package com.mathworks.install;

import java.util.Arrays;
import java.util.List;

final class OwningProductResponseImpl implements OwningProductResponse{
    private final List<Product> owningProducts;
    private final List<String> unownedFiles;

    OwningProductResponseImpl(Product[] owningProducts, String[] unownedFiles) {
        this.owningProducts = Arrays.asList(owningProducts);
        this.unownedFiles = Arrays.asList(unownedFiles);
    }

    public Product[] getOwningProducts() {
        return owningProducts.toArray(new Product[owningProducts.size()]);
    }

    public String[] getUnownedFiles() {
        return unownedFiles.toArray(new String[unownedFiles.size()]);
    }
}
