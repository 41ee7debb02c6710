/* Stand-in for the maker's download service client: the service's answer about one product the customer is
   entitled to (callers build these as the service would answer). */
package com.mathworks.internal.dws.client;

public class EntitledProduct {
    private final int bitNumber;
    private final String version;

    public EntitledProduct(int bitNumber, String version) {
        this.bitNumber = bitNumber;
        this.version = version;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public String getVersion() {
        return version;
    }
}
