/* Stand-in for the maker's instutil library: where network licence files go in an installation. */
package com.mathworks.instutil.licensefiles;

public interface LicenseLocationFactory {
    LicenseLocation getNetworkServerLicenseLocation(String installRoot);

    LicenseLocation getNetworkClientLicenseLocation(String installRoot);
}
