/*
 * Declares an answer that pairs the owning products with the files no product owns.
 */
package com.mathworks.install;

public interface OwningProductResponse {
    Product[] getOwningProducts();

    String[] getUnownedFiles();
}
