/*
 * Declares an empty type with no methods.
 */
package com.mathworks.install.udc;

public interface UsageDataCollector {
}
