/* Stand-in for the maker's instutil library: reads resource bundles for the default locale. */
package com.mathworks.instutil;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceLocale {
    ResourceLocale() {
    }

    public ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName, Locale.getDefault());
    }
}
