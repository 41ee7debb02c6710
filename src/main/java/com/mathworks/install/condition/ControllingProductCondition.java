/*
 * Satisfied when at least one installed product reports itself as controlling. The architecture is
 * ignored, and an empty collection gives false.
 */
package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

public class ControllingProductCondition implements Condition {

    public boolean isSatisfied(final String arch, final Collection<? extends Product> installedProducts) {
        for (Product p: installedProducts) {
            if (p.isControlling()) {
                return true;
            }
        }
        return false;
    }

}
