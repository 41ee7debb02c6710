/*
 * Immutable record of one documented product or add-on, built from its help location and
 * properties, that decides which destinations include it. A non-empty base product short name
 * makes it an ADDON; otherwise it is a PRODUCT. The status property selects the allowed
 * destinations. includeProduct combines both rules, so add-ons are never included for INSTALL.
 */
package com.mathworks.install.command.doc;

import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

class InstalledDocSetItem {
    private static final String SHORTNAME_PROP = "shortname";

    private static final String DISPLAYNAME_PROP = "displayname";

    private static final String STATUS_PROP = "status";

    private static final String BASEPRODUCT_SHORTNAME_PROP = "baseshortname";

    private final String shortName;

    private final String displayName;

    private final String helpLoc;

    private final Set<DocDestination> destinations;

    private final String baseProductShortName;

    private final DocSetItemType type;

    private InstalledDocSetItem(String helpLoc, String displayName, String shortName, String status, String baseProductShortName) {
        this.helpLoc = helpLoc;
        this.displayName = displayName;
        this.shortName = shortName;
        this.destinations = resolveDestinations(status);
        this.baseProductShortName = baseProductShortName;
        // Empty and null base names both count as PRODUCT.
        this
                .type = (this.baseProductShortName == null || this.baseProductShortName.isEmpty()) ? DocSetItemType.PRODUCT : DocSetItemType.ADDON;
    }

    static InstalledDocSetItem buildDocSetItem(String helpLoc, String displayName, String shortName, String status, String baseshortname) {
        return new InstalledDocSetItem(helpLoc, displayName, shortName, status, baseshortname);
    }

    static InstalledDocSetItem buildDocSetItem(String helpLoc, Properties properties) {
        // Without a shortname property, the greedy pattern strips everything up to the last slash,
        // so "help/toolbox/foo" gives "foo"; a helpLoc with no slash is used whole.
        String shortName = properties.containsKey(SHORTNAME_PROP) ?
                properties.getProperty(SHORTNAME_PROP) :
                helpLoc.replaceFirst(".*/", "");
        String status = properties.containsKey(STATUS_PROP) ?
                properties.getProperty(STATUS_PROP) :
                null;
        String baseProdShortName = properties.containsKey(BASEPRODUCT_SHORTNAME_PROP) ? properties.getProperty(BASEPRODUCT_SHORTNAME_PROP) : null;
        // displayName is null when the properties lack displayname.
        return buildDocSetItem(helpLoc, properties.getProperty(DISPLAYNAME_PROP), shortName, status, baseProdShortName);
    }

    /**
     * Null or blank gives both destinations; "web_only" gives WEB and "install_only" gives
     * INSTALL, ignoring case. Any other value gives an empty set, excluding the item everywhere;
     * the value is not trimmed, so " web_only" also gives the empty set.
     */
    private static Set<DocDestination> resolveDestinations(String status) {
        Set<DocDestination> destinationSet;
        if (status == null || status.trim().isEmpty()) {
            destinationSet = EnumSet.allOf(DocDestination.class);
        } else if (status.equalsIgnoreCase("web_only")) {
            destinationSet = EnumSet.of(DocDestination.WEB);
        } else if (status.equalsIgnoreCase("install_only")) {
            destinationSet = EnumSet.of(DocDestination.INSTALL);
        } else {
            destinationSet = EnumSet.noneOf(DocDestination.class);
        }
        return destinationSet;
    }

    String getShortName() {
        return this.shortName;
    }

    String getDisplayName() {
        return this.displayName;
    }

    String getHelpLoc() {
        return this.helpLoc;
    }

    String getBaseProductShortName() {
        return this.baseProductShortName;
    }

    /**
     * An add-on with no status is excluded for INSTALL but included for WEB.
     */
    boolean includeProduct(DocDestination destination) {
        if (destination == DocDestination.INSTALL && this.type == DocSetItemType.ADDON)
            return false;
        return this.destinations.contains(destination);
    }

    DocSetItemType getType() {
        return this.type;
    }
}
