/*
 * Builds the default install option list and the uninstall option list for a set of selected
 * products by testing for fixed product numbers. Both builders follow the same checks. Whether the
 * license manager is present picks the license options, the absence of MDCS and MPS allows the
 * shortcut and symbolic link options, and POLYSPACE_BUG_FINDER adds four shortcut options. Options
 * come back in the order they were added. Every check scans the array, so a null array throws
 * NullPointerException.
 */
package com.mathworks.install;

import java.util.ArrayList;
import java.util.Collection;

public class InstallOptionProviderImpl implements InstallOptionProvider {

    private static final int MDCS = 94;
    private static final int MATLAB = 1;
    private static final int MATLAB_COMPILER = 28;
    private static final int LICENSE_MANAGER = 0;
    private static final int MPS = 126;
    private static final int POLYSPACE_BUG_FINDER = 138;

    @Override
    public InstallOption[] getDefaultInstallOptions(final Product[] products) {
        final Collection<InstallOption> defaults = new ArrayList<InstallOption>();

        // With the license manager selected, a license service option carrying the current user's
        // account name is added, and the license file option depends on what else is selected. For
        // example, {LICENSE_MANAGER} gives SERVER_LICENSE_FILE, {LICENSE_MANAGER, MATLAB} gives
        // SERVER_AND_CLIENT_LICENSE_FILE, and {MATLAB} gives CLIENT_LICENSE_FILE.
        if (containsLicenseManager(products)) {
            defaults.add(new InstallOptionImpl(System.getProperty("user.name"), true, InstallOptionType.LICENSE_SERVICE));
            if (containsAnythingOtherThanLicenseManager(products)) {
                defaults.add(new InstallOptionImpl(null, true, InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE));
            } else {
                defaults.add(new InstallOptionImpl(null, true, InstallOptionType.SERVER_LICENSE_FILE));
            }
        } else {
            defaults.add(new InstallOptionImpl(null, true, InstallOptionType.CLIENT_LICENSE_FILE));
        }

        // Shortcut and symbolic link defaults are skipped when MDCS or MPS is present. An empty
        // array passes this test and the next, giving CLIENT_LICENSE_FILE plus unselected desktop
        // and start menu shortcuts.
        if (!containsProduct(products, MDCS) && !containsProduct(products, MPS)) {
            if (containsAnythingOtherThanLicenseManager(products)) {
                defaults.add(new InstallOptionImpl("", false, InstallOptionType.DESKTOP_SHORTCUT));
                defaults.add(new InstallOptionImpl("", startMenuShortcutDefaultStatus(products), InstallOptionType.START_MENU_SHORTCUT));
            }
            if (containsProduct(products, MATLAB) || containsProduct(products, MATLAB_COMPILER)) {
                // The selection comes from getSymLinkDefault, which is false here, whereas
                // uninstall selects the link unconditionally.
                defaults.add(createSymbolicLinkOption(InstallOptionType.SYMBOLIC_LINK, getSymLinkDefault()));
            }
        }

        // These four options are added even when MDCS or MPS is present, and all start unselected.
        if (containsProduct(products, POLYSPACE_BUG_FINDER)) {
            defaults.add(new InstallOptionImpl("", false, InstallOptionType.POLYSPACE_BF_SHORTCUT));
            defaults.add(new InstallOptionImpl("", false, InstallOptionType.POLYSPACE_BF_START_MENU_SHORTCUT));
            defaults.add(new InstallOptionImpl("", false, InstallOptionType.POLYSPACE_CP_SHORTCUT));
            defaults.add(new InstallOptionImpl("", false, InstallOptionType.POLYSPACE_CP_START_MENU_SHORTCUT));
        }

        return defaults.toArray(new InstallOption[defaults.size()]);
    }

    /**
     * Only MATLAB or POLYSPACE_BUG_FINDER preselects the start menu shortcut.
     */
    private boolean startMenuShortcutDefaultStatus(final Product[] products) {
        return containsProduct(products, MATLAB) || containsProduct(products, POLYSPACE_BUG_FINDER);
    }

    @Override
    public InstallOption getDefaultPreferencesOption() {
        return new InstallOptionImpl(null, false, InstallOptionType.DELETE_PREFERENCES);
    }

    @Override
    public InstallOption[] getUninstallOptions(final Product[] products) {
        final Collection<InstallOption> options = new ArrayList<InstallOption>();
        if (containsLicenseManager(products)) {
            options.add(new InstallOptionImpl(System.getProperty("user.name"), true, InstallOptionType.LICENSE_SERVICE));
        }
        // Every uninstall option is selected. Unlike the defaults, the Polyspace options here are
        // also gated on MDCS and MPS being absent and on something besides the license manager
        // being present.
        if (!containsProduct(products, MDCS) && !containsProduct(products, MPS) && containsAnythingOtherThanLicenseManager(products)) {
            if (containsProduct(products, MATLAB)) {
                options.add(new InstallOptionImpl("", true, InstallOptionType.DESKTOP_SHORTCUT));
                options.add(new InstallOptionImpl("", true, InstallOptionType.START_MENU_SHORTCUT));
                options.add(new InstallOptionImpl("", true, InstallOptionType.DELETE_MARKER_FILE));
            }
            if (containsProduct(products, MATLAB) || containsProduct(products, MATLAB_COMPILER)) {
                options.add(createSymbolicLinkOption(InstallOptionType.SYMBOLIC_LINK, true));
            }
            if (containsProduct(products, POLYSPACE_BUG_FINDER)) {
                options.add(new InstallOptionImpl("", true, InstallOptionType.POLYSPACE_BF_SHORTCUT));
                options.add(new InstallOptionImpl("", true, InstallOptionType.POLYSPACE_BF_START_MENU_SHORTCUT));
                options.add(new InstallOptionImpl("", true, InstallOptionType.POLYSPACE_CP_SHORTCUT));
                options.add(new InstallOptionImpl("", true, InstallOptionType.POLYSPACE_CP_START_MENU_SHORTCUT));
            }
        }
        return options.toArray(new InstallOption[options.size()]);
    }

    // Method for creating a symbolic link option
    private static InstallOption createSymbolicLinkOption(InstallOptionType type, boolean selected) {
        InstallOption linkOption = new InstallOptionImpl(null, selected, type);
        // The context is a fixed bin directory with no platform check, and the option text is
        // null.
        linkOption.setContext("/usr/local/bin");
        return linkOption;
    }

    private static boolean containsAnythingOtherThanLicenseManager(final Product[] products) {
        // Decided by array length, not by inspecting the other entries: {LICENSE_MANAGER} gives
        // false, {LICENSE_MANAGER, MATLAB} gives true, and an empty array gives true.
        return !containsLicenseManager(products) || products.length > 1;
    }

    private static boolean containsLicenseManager(final Product[] products) {
        return containsProduct(products, LICENSE_MANAGER);
    }

    private static boolean containsProduct(final Product[] products, final int productNumber) {
        for (final Product product : products) {
            // Returns on the first match, so duplicates don't matter; an empty array yields false.
            if (product.getProductNumber() == productNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private and not final, so a subclass in this package can override the default
     * symbolic link selection.
     */
    boolean getSymLinkDefault() {
        return false;
    }
}
