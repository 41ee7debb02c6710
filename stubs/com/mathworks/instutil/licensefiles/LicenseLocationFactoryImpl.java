/* Stand-in for the maker's instutil library: server licence in <root>/etc/license.dat, client in
   <root>/licenses/network.lic. */
package com.mathworks.instutil.licensefiles;

import java.io.File;

public class LicenseLocationFactoryImpl implements LicenseLocationFactory {
    public LicenseLocationFactoryImpl() {
    }

    @Override
    public LicenseLocation getNetworkServerLicenseLocation(String installRoot) {
        return new LicenseLocation(new File(installRoot, "etc"), "license.dat");
    }

    @Override
    public LicenseLocation getNetworkClientLicenseLocation(String installRoot) {
        return new LicenseLocation(new File(installRoot, "licenses"), "network.lic");
    }
}
