/* Stand-in for the maker's instutil library: walks a file and its parent folders up to (not including) a root. */
package com.mathworks.instutil;

import java.io.File;

public interface FolderUtils {
    void recursivelyOperateOnFileAndParents(File file, File root, ParentFolderOperation operation);
}
