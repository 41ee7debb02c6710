/* Stand-in for the maker's instutil library: the folder and file name a licence file is installed to. */
package com.mathworks.instutil.licensefiles;

import java.io.File;

public class LicenseLocation {
    private final File folder;
    private final String fileName;

    LicenseLocation(File folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    public String getLicenseLocation() {
        return folder.getAbsolutePath();
    }

    public File getLicenseFile() {
        return new File(folder, fileName);
    }
}
