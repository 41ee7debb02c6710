/*
 * Contract for checking an install folder's recorded usage against products and for rewriting that
 * record.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;

interface InstalledProductDataVersion {
    void validate(
            File installDir,
            Product[] products) throws InvalidInstallationFolderException;

    void write(
            File installDir,
            Product[] products) throws IOException;
}
