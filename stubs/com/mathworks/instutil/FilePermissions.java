/* Stand-in for the maker's instutil library: sets a file's POSIX mode (e.g. 0644). */
package com.mathworks.instutil;

import java.io.IOException;

public interface FilePermissions {
    void setFilePermissions(String path, int mode) throws IOException;
}
