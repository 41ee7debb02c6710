/* Stand-in for the maker's instutil library: an operation applied to a file and its parent folders. */
package com.mathworks.instutil;

import java.io.File;

public interface ParentFolderOperation {
    void execute(File file);
}
