package com.mathworks.install;

/**
 * Package-private source of the default preferences option and of the default install and
 * uninstall options.
 */
interface InstallOptionProvider {

    InstallOption getDefaultPreferencesOption();

    InstallOption[] getDefaultInstallOptions(final Product[] products);

    InstallOption[] getUninstallOptions(final Product[] products);
}
