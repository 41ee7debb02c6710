/* Stand-in for the maker's instutil library: checks a licence file and copies it to the network server and/or
   client location of an installation. */
package com.mathworks.instutil.licensefiles;

import java.io.File;
import java.io.IOException;

public class LicenseUtilityImpl {
    private final LicenseFileWriter writer;
    private final File sourceLicenseFile;

    public LicenseUtilityImpl(LicenseFileWriter writer, String sourceLicenseFile) {
        this.writer = writer;
        this.sourceLicenseFile = new File(sourceLicenseFile);
    }

    public void installLicense(LicenseFileParser parser) {
        try {
            parser.parse(sourceLicenseFile);
            LicenseLocationFactory factory = writer.getLicenseLocationFactory();
            if (writer.isNetworkServer()) {
                copy(factory.getNetworkServerLicenseLocation(writer.getRootDir()));
            }
            if (writer.isNetworkClient(parser)) {
                copy(factory.getNetworkClientLicenseLocation(writer.getRootDir()));
            }
        } catch (IOException e) {
            writer.exception(e, false);
        }
    }

    private void copy(LicenseLocation location) throws IOException {
        File target = location.getLicenseFile();
        writer.getIO().copyFile(sourceLicenseFile, target);
        writer.getFilePermissionsUtility().setFilePermissions(target.getAbsolutePath(), 0644);
    }
}
