/*
 * Permissive strategy: every product counts as supported whatever the configuration, key or id,
 * yet activation is never allowed and it reports itself as not customer-facing.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

final class NonCustomerFacingUsageStrategy implements UsageStrategy {
    @Override
    public boolean isSupported(final InstallConfiguration configuration, final ValidatedFik fik, final Product product, final long id) {
        return true;
    }

    @Override
    public boolean canActivate(final InstallConfiguration configuration) {
        // Callers get false here even though every install check above passes.
        return false;
    }

    @Override
    public boolean isCustomerFacing() {
        return false;
    }

    @Override
    public boolean isSupported(final InstallConfiguration configuration, final Product product) {
        return true;
    }
}
