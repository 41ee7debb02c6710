/*
 * Declares a test against an architecture and the installed products.
 */
package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

public interface Condition {
    boolean isSatisfied(String arch, Collection<? extends Product> installedProducts);
}
