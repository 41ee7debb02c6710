/* Stand-in for the maker's instutil library: keys of the instutil resource bundle. */
package com.mathworks.instutil;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public enum InstutilResourceKeys {
    RELEASE,
    RELEASE_DESCRIPTION,
    PASSCODE,
    PROFESSIONAL_USAGE_STRING,
    MARKERFILE_PATH,
    MARKERFILE_NAME;

    private static final String BUNDLE = "com.mathworks.instutil.resources.RES_instutil";

    public String getBundleString() {
        return ResourceBundle.getBundle(BUNDLE).getString(name());
    }

    public String getString(Object... args) {
        return MessageFormat.format(getBundleString(), args);
    }
}
