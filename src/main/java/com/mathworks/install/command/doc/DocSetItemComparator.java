/*
 * Sorts items with MATLAB first and Simulink second, then all others by display name, ignoring
 * case.
 */
package com.mathworks.install.command.doc;

import java.util.Comparator;

class DocSetItemComparator implements Comparator<InstalledDocSetItem> {
    /**
     * Declaration order is the sort order, since compare falls back to the enum's compareTo.
     */
    private enum ProductPosition {
        MATLAB, SIMULINK, ALPHABETICAL;
    }

    public int compare(InstalledDocSetItem item1, InstalledDocSetItem item2) {
        ProductPosition item1Pos = getProductPosition(item1);
        ProductPosition item2Pos = getProductPosition(item2);
        // Only two ordinary items compare by name. Otherwise positions decide: "Simulink" vs
        // "Aerospace" is SIMULINK vs ALPHABETICAL, so the result is negative. Two "MATLAB" items
        // compare equal.
        if (item1Pos == ProductPosition.ALPHABETICAL && item2Pos == ProductPosition.ALPHABETICAL)
            return item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
        return item1Pos.compareTo(item2Pos);
    }

    private static ProductPosition getProductPosition(InstalledDocSetItem item) {
        String displayName = item.getDisplayName();
        if (displayName.equalsIgnoreCase("MATLAB"))
            return ProductPosition.MATLAB;
        if (displayName.equalsIgnoreCase("Simulink"))
            return ProductPosition.SIMULINK;
        return ProductPosition.ALPHABETICAL;
    }
}
