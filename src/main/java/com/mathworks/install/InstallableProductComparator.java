/*
 * Orders installable products by applying ProductComparator to their product data.
 */
package com.mathworks.install;

import java.util.Comparator;

final class InstallableProductComparator implements Comparator<InstallableProduct> {

    @Override
    public int compare(final InstallableProduct o1, final InstallableProduct o2) {
        return new ProductComparator().compare(o1.getProductData(), o2.getProductData());
    }
}
