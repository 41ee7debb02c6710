/* Stand-in for the maker's instutil library: identity of the machine being installed on. */
package com.mathworks.instutil;

public interface Machine {
    String getEthernetAddress();

    String getHostName();

    String getIpAddress();

    String getUName();
}
