/*
 * Implements the usage data collector with no members, since the interface declares no methods.
 */
package com.mathworks.install.udc;

public final class NoOpUsageDataCollectorImpl implements UsageDataCollector {
}
