/*
 * Declares the checks a usage applies: whether a product is supported for a configuration,
 * optionally with a ValidatedFik and a download size, whether the configuration can activate, and
 * whether the usage is customer facing.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

public interface UsageStrategy {
    boolean isSupported(InstallConfiguration configuration, ValidatedFik fik, Product product, long downloadSize);

    boolean canActivate(InstallConfiguration configuration);

    boolean isCustomerFacing();

    boolean isSupported(InstallConfiguration configuration, Product product);
}
