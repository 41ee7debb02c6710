/*
 * Answers install and activation questions for a fixed list of usage strings by checking each
 * against an install configuration in the given order. Both isSupported overloads stop at the
 * first usage the configuration supports; the four-argument form then lets the validated key judge
 * the product and id, and neither matches when no usage is supported.
 */
package com.mathworks.install.usage;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;
import com.mathworks.install.ValidatedFik;

import java.util.Arrays;
import java.util.Collection;

final class CustomerFacingUsageStrategy implements UsageStrategy {
    private final Collection<String> installerUsages;

    CustomerFacingUsageStrategy(final String... usages) {
        installerUsages = Arrays.asList(usages);
    }

    @Override
    public boolean isSupported(final InstallConfiguration configuration,
            final ValidatedFik fik, final Product product, final long id) {
        // The first usage supported by the configuration decides via the file installation key
        for (final String usage : installerUsages) {
            if (configuration.isSupported(usage)) {
                return fik.canInstall(product, id);
            }
        }
        // An empty usage list also lands here, so nothing is supported.
        return false;
    }

    @Override
    public boolean canActivate(final InstallConfiguration configuration) {
        for (final String usage : installerUsages) {
            // Activation needs just one activatable usage, with no key check.
            if (configuration.canActivate(usage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCustomerFacing() {
        return true;
    }

    @Override
    public boolean isSupported(final InstallConfiguration configuration, final Product product) {
        for (final String usage : installerUsages) {
            if (configuration.isSupported(usage)) {
                return true;
            }
        }
        return false;
    }
}
