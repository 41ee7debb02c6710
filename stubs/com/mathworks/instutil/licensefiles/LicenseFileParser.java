/* Stand-in for the maker's instutil library: checks that a file is a licence file. */
package com.mathworks.instutil.licensefiles;

import java.io.File;
import java.io.IOException;

public interface LicenseFileParser {
    void parse(File licenseFile) throws IOException;
}
