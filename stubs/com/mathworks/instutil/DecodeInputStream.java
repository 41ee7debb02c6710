/* Stand-in for the maker's instutil library: the maker's encoding of component archives is not available,
   so the archive bytes pass through unchanged. */
package com.mathworks.instutil;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DecodeInputStream extends FilterInputStream {
    public DecodeInputStream(InputStream in) {
        super(in);
    }
}
