/* Stand-in for the maker's webproxy library: visitor over proxy configurations. */
package com.mathworks.webproxy;

public interface ProxyConfigurationVisitor {
}
