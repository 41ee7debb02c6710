/*
 * Each constant is satisfied when the given architecture string equals, ignoring case, one of the
 * names it lists. WINDOWS accepts both Windows names and MAC both Mac names; installed products
 * are never consulted.
 */
package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

public enum ArchConditions implements Condition {
    WIN32("win32"),
    WIN64("win64"),
    WINDOWS("win32", "win64"),
    MAC("maci", "maci64");

    private final String[] myArches;

    private ArchConditions(final String ... arches) {
        myArches = arches.clone();
    }

    public boolean isSatisfied(final String arch, final Collection<? extends Product> installedProducts) {
        for (String s : myArches) {
            if (s.equalsIgnoreCase(arch)) {
                return true;
            }
        }
        return false;
    }

}
