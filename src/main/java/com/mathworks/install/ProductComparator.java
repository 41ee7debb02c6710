/*
 * Orders products so the numbers listed in SORTED_PRODUCT_NUMBERS come first, in list order. All
 * other products follow, sorted by name ignoring case. Equal list positions or equal names fall
 * back to a reversed version comparison.
 */
package com.mathworks.install;

import com.mathworks.instutil.VersionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ProductComparator implements Comparator<Product> {
    /**
     * A product's priority is its index in this list; a number absent from the list gets index -1
     * from indexOf.
     */
    private static final List<Integer> SORTED_PRODUCT_NUMBERS = new ArrayList<Integer>();
    private static final int LICENSE_MANAGER = 0;
    private static final int MDCE = 94;
    private static final int MATLAB = 1;
    private static final int SIMULINK = 2;

    static {
        SORTED_PRODUCT_NUMBERS.add(LICENSE_MANAGER);  //License Manager needs to be at the top
        SORTED_PRODUCT_NUMBERS.add(MDCE);   //mdce needs to be right under the license manager
        SORTED_PRODUCT_NUMBERS.add(MATLAB);  //matlab needs to be right underneath mdce
        SORTED_PRODUCT_NUMBERS.add(SIMULINK);    //simulink needs to be right underneath matlab
    }

    public int compare(final Product product1, final Product product2) {
        int comparisonValue;
        final String product1Name = product1.getName();
        final String product2Name = product2.getName();
        // indexOf boxes the int product number and matches with Integer.equals, so numbers are
        // compared by value.
        final int product1Index = SORTED_PRODUCT_NUMBERS.indexOf(product1.getProductNumber());
        final int product2Index = SORTED_PRODUCT_NUMBERS.indexOf(product2.getProductNumber());

        // A prioritized product always precedes an unprioritized one, whatever their names.
        if (product1Index > -1 && product2Index == -1) {
            comparisonValue = -1;
        } else if (product1Index > -1 && product2Index > -1) {
            if (product1Index < product2Index) {
                comparisonValue = -1;
            }
            else if (product1Index > product2Index) {
                comparisonValue = 1;
            }
            else {
                comparisonValue = compareVersions(product1, product2);
            }
        } else if (product1Index == -1 && product2Index == -1) {   //none of these products is sorted by priority
            // Example: "beta" and "Alpha" compare as "alpha" < "beta", so "Alpha" sorts first;
            // names equal apart from case go to compareVersions.
            if (product1Name.compareToIgnoreCase(product2Name) < 0) {
                comparisonValue = -1;
            } else if (product1Name.compareToIgnoreCase(product2Name) > 0) {
                comparisonValue = 1;
            } else { //Same name: fall back to version number comparison
                comparisonValue = compareVersions(product1, product2);
            }
        } else {    //product2Index > -1 && product1Index == -1
            comparisonValue = 1;
        }
        return comparisonValue;
    }

    /**
     * Swaps the sign of VersionUtils.compareVersionNumbers: -1 becomes 1 and 1 becomes -1, so the
     * order is the reverse of that helper's. Any other result, including nonzero values other than
     * -1 and 1, gives 0.
     */
    private static int compareVersions(final Product product1, final Product product2) {
        final int result = VersionUtils.compareVersionNumbers(product1.getVersion(), product2.getVersion());
        int compareValue;
        if (result == -1) {
            compareValue = 1;
        } else if (result == 1) {
            compareValue = -1;
        } else {
            compareValue = 0;
        }
        return compareValue;
    }

}
