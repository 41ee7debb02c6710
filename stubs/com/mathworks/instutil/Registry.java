/* Stand-in for the maker's instutil library: reads and writes Windows registry values. */
package com.mathworks.instutil;

public interface Registry {
    String getRegKeyValue(String root, String subKey, String name);

    void setRegKeyValue(String root, String subKey, String name, String value);

    void deleteRegKeyIfValueMatches(String root, String subKey, String name, String value);
}
