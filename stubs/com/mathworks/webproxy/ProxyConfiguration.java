/* Stand-in for the maker's webproxy library: chooses the proxy for a URL. */
package com.mathworks.webproxy;

import java.net.Proxy;
import java.net.URL;

public interface ProxyConfiguration {
    boolean accept(ProxyConfigurationVisitor visitor);

    Proxy findProxyForURL(URL url);
}
