package com.mathworks.install.command;

import java.io.File;

/**
 * Supplies the Windows system directory; callers depend only on this interface.
 */
interface SystemDirectoryProvider {

    /**
     * Returns the Windows system directory.
     */
    File getSystemDirectory();
}
