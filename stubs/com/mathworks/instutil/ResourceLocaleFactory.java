/* Stand-in for the maker's instutil library: makes the ResourceLocale used to read resource bundles. */
package com.mathworks.instutil;

public final class ResourceLocaleFactory {
    private ResourceLocaleFactory() {
    }

    public static ResourceLocale createResourceLocale(PlatformImpl platform) {
        return new ResourceLocale();
    }
}
