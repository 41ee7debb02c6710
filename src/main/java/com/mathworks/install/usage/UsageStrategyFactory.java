/*
 * Chooses a usage strategy from the given usage strings.
 */
package com.mathworks.install.usage;

public final class UsageStrategyFactory {
    private static final String INSTALL_USAGE = "install";

    private UsageStrategyFactory() {}

    public static UsageStrategy createUsageStrategy(final String... usages) {
        // Any "install" usage makes the strategy non-customer-facing
        for (final String usage : usages) {
            // Case is ignored, so "Install" also matches; a null entry never matches, and an empty
            // list yields a customer-facing strategy supporting nothing.
            if (INSTALL_USAGE.equalsIgnoreCase(usage)) {
                return new NonCustomerFacingUsageStrategy();
            }
        }
        return new CustomerFacingUsageStrategy(usages);
    }
}
