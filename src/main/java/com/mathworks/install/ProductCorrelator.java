/*
 * Decides whether a product belongs to the current release by comparing its release family and
 * description with resource strings, and whether two installable products share family and
 * description. A "+" web release marker is removed from descriptions before either comparison.
 */
package com.mathworks.install;

import com.mathworks.instutil.InstutilResourceKeys;

final class ProductCorrelator {
    private ProductCorrelator() {}

    public static boolean shouldAddProduct(final Product product) {
        // Both tests here ignore case, unlike isSameFamilyAndType, which compares
        // case-sensitively.
        return product.getReleaseFamily().equalsIgnoreCase(InstutilResourceKeys.RELEASE.getString()) &&
                ignoreWebReleaseMarker(product.getReleaseDescription()).equalsIgnoreCase(
                        InstutilResourceKeys.RELEASE_DESCRIPTION.getString());
    }

    private static String ignoreWebReleaseMarker(final String releaseDescription) {
        // replaceAll takes a regex, so the plus is escaped; every "+" is removed, e.g. "abc+"
        // becomes "abc".
        return releaseDescription.replaceAll("\\+", "");
    }

    /*
     * Don't compare versions, just check that the release family and description are the same
     */
    public static boolean isSameFamilyAndType(final InstallableProduct installableProduct1,
                                              final InstallableProduct installableProduct2) {
        return installableProduct1.getReleaseFamily().equals(installableProduct2.getReleaseFamily()) &&
                /* Ignore the "+" web release marker. */
                ignoreWebReleaseMarker(installableProduct1.getReleaseDescription())
                        .equals(ignoreWebReleaseMarker(installableProduct2.getReleaseDescription()));
    }

}
