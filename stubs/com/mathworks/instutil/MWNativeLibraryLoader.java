/* Stand-in for the maker's instutil library: loads one of the maker's native libraries. */
package com.mathworks.instutil;

public interface MWNativeLibraryLoader {
    void load(String libraryName) throws JNIException;
}
