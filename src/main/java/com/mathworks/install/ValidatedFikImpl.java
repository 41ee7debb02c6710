/*
 * Holds a key string with its demo and network flags and the set of product numbers it covers,
 * answering activation, install and license-file questions from those. The constructor fills the
 * number set once; every later call only reads it.
 */
package com.mathworks.install;

import java.util.Collection;
import java.util.HashSet;

final class ValidatedFikImpl implements ValidatedFik
{
    private final String fik;
    private final boolean isNetwork;
    private final boolean isDemo;
    /**
     * HashSet, so duplicate numbers collapse and iteration order is not defined.
     */
    private final Collection<Integer> productNumberCollection = new HashSet<Integer>();
    private static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

    ValidatedFikImpl(final String fik,
                     final boolean demoFik,
                     final boolean isMLM,
                     final int[] productNumbers)
    {
        this.fik = fik;
        this.isDemo = demoFik;
        this.isNetwork = isMLM;
        getProductNumbersOnFik(productNumbers);
    }

    @Override
    public String get()
    {
        return fik;
    }


    private void getProductNumbersOnFik(int[] productNumbersArray)
    {
        for (int i = 0; i < productNumbersArray.length; i++) {
            // Positive numbers are always kept, while zero or negative ones are kept only for
            // network keys; for example [5, 0, -1] gives {5}, or {5, 0, -1} when network.
            if (productNumbersArray[i] > 0 || isNetwork) {
                productNumberCollection.add(productNumbersArray[i]);
            }
        }
    }

    public Integer[] getUpdatableProducts()
    {
        // Demo keys report no updatable products, whatever numbers they carry.
        if (isDemo) {
            return EMPTY_INTEGER_ARRAY;
        }
        return productNumberCollection.toArray(new Integer[productNumberCollection.size()]);
    }

    @Override
    public boolean canActivate()
    {
        // Allowed only for non-network keys whose number set lacks the value checked in
        // containsMDCS.
        return !isNetwork && !containsMDCS();
    }

    @Override
    public boolean canInstall(Product product, long fileSize)
    {
        // fileSize plays no part; the result depends only on whether the product's number is in
        // the set.
        return productNumberCollection.contains(product.getProductNumber());
    }

    @Override
    public boolean requiresLicenseFile()
    {
        // Exactly the network keys need a license file.
        return isNetwork;
    }

    private boolean containsMDCS()
    {
        return productNumberCollection.contains(94);
    }


}
