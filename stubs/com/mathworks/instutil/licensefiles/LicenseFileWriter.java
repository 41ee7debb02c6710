/* Stand-in for the maker's instutil library: what the licence installer needs from its caller. */
package com.mathworks.instutil.licensefiles;

import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;

public interface LicenseFileWriter {
    String getRootDir();

    boolean isNetworkServer();

    boolean isNetworkClient(LicenseFileParser parser);

    LicenseLocationFactory getLicenseLocationFactory();

    IO getIO();

    FilePermissions getFilePermissionsUtility();

    void exception(Throwable t, boolean fatal);
}
