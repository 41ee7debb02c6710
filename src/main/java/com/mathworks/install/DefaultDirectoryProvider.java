/*
 * Declares how a default folder is chosen from the selected products.
 */
package com.mathworks.install;

import java.io.File;

public interface DefaultDirectoryProvider {
    File getDefaultDirectory(Product[] selectedProducts);
}
