/* Stand-in for the maker's instutil library: accepts a file having a SERVER, INCREMENT, FEATURE or USE_SERVER line. */
package com.mathworks.instutil.licensefiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class LicenseFileParserImpl implements LicenseFileParser {
    private static final String[] KEYWORDS = {"SERVER", "INCREMENT", "FEATURE", "USE_SERVER"};

    public LicenseFileParserImpl() {
    }

    @Override
    public void parse(File licenseFile) throws IOException {
        for (String line : Files.readAllLines(licenseFile.toPath(), StandardCharsets.ISO_8859_1)) {
            String upper = line.trim().toUpperCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (upper.startsWith(keyword)) {
                    return;
                }
            }
        }
        throw new IOException("not a licence file: " + licenseFile);
    }
}
