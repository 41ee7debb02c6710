/*
 * Contract for the install and uninstall steps that depend on platform and products: default
 * folders, shortcut, registration and uninstaller commands, pre- and post-install commands,
 * activation, requirement checks and the license agreement. Methods that produce commands take the
 * caller's CommandFactory and return Command arrays, and many methods take the install location
 * and the products involved. Requirement checks report failure by throwing
 * InstallerRequirementNotSatisfiedException instead of returning a value.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.exception.InstallerRequirementNotSatisfiedException;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.net.hyperlink.HyperlinkProvider;

import java.io.File;
import java.net.URL;
import java.util.Properties;

public interface InstallConfiguration {

    String getDefaultInstallationDirectory(Platform platform, Product[] selectedProducts);

    Command[] createStartMenuShortcutCommands(CommandFactory factory, InstallerRequirements requirements, Platform platform);

    Command[] createDesktopShortcutCommands(String installLocation, CommandFactory factory, InstallerRequirements requirements);

    /**
     * Two of the shortcut pairs are tied to specific products and take the same parameters as the
     * general desktop and start-menu methods.
     */
    Command[] createDesktopShortcutForPolyspaceBFCommands(String installLocation, CommandFactory factory, InstallerRequirements requirements);

    Command[] createDesktopShortcutForPolyspaceCPCommands(String installLocation, CommandFactory factory, InstallerRequirements requirements);

    Command[] createStartMenuShortcutForPolyspaceBFCommands(CommandFactory factory, InstallerRequirements requirements, Platform platform);

    Command[] createStartMenuShortcutForPolyspaceCPCommands(CommandFactory factory, InstallerRequirements requirements, Platform platform);

    Command[] createRegisterApplicationCommands(String installationLocation, Product[] selectedProducts, CommandFactory commandFactory);

    Command[] createRegisterUninstallerCommands(String installationLocation, Product[] selectedProducts, CommandFactory commandFactory, InstallerRequirements installerRequirements);

    Command[] createInstallUninstallerCommands(String installationLocation, String uninstallerResourcePath, Product[] products, CommandFactory commandFactory, InstallConfigurationPersistence configurationPersistence);

    /**
     * Activation has two forms: one driven by a Properties set, the other by a String array.
     */
    void activateInstallation(Properties properties);

    void activateInstallation(String[] allProductsInstalled);

    String[] getSetupNotes(File installationLocation, AvailableProduct[] selectedProducts, InstallOption[] installOptions, HyperlinkProvider hyperlinkProvider, String HTMLClientID);

    String getInstallationPath(String installerResourcePath);

    Command[] getPreInstallCommands(String installationLocation, Product[] products, CommandFactory commandFactory, ServiceFactory serviceFactory);

    /**
     * Unlike the pre-install commands, the post-install commands also receive an IO and a
     * Properties set.
     */
    Command[] getPostInstallCommands(String installationLocation, Product[] products, CommandFactory commandFactory, ServiceFactory serviceFactory, IO io, Properties properties);

    boolean isSupported(String platformName);

    String getDefaultDirectoryName(Platform platform, Product[] products);

    Command[] getPostUninstallCommands(String installationPath, Product[] selectedProducts, CommandFactory commandFactory, IO io);

    /**
     * Deactivation receives both the products being removed and those that remain installed.
     */
    void deactivateInstallation(String installationPath, Product[] selectedProducts, String[] productsLeftInstalled);

    String getUsageId(String installationLocation, Product[] products);

    String getUsageString(String installationLocation, Product[] products);

    boolean canActivate(String productsToActivate);

    String[] getAdditionalBaseNames();

    /**
     * Install options are varargs, so callers may pass none.
     */
    InstallOption[] getUninstallOptions(String installLocation,
                                        Product[] selectedProducts,
                                        InstallOption... installOptions);

    boolean shouldAllowFolderChangeIfAlreadyInstalled(Platform platform);

    String getApplicationLocation(Registry registry, String productCode, Product[] products);

    boolean isApplicationLocationStoredInRegistry(Registry registry, String productCode, Product[] products);

    boolean canChangeFolder(Platform platform, Registry registry, Installer selectedInstaller);

    Command[] createSymbolicLinkCommands(Product[] selectedProducts, String installationLocation, InstallOption installOption, CommandFactory commandFactory);

    boolean canChooseTypicalOrCustom();

    /**
     * Both checks return nothing on success; an unmet requirement surfaces only as the thrown
     * exception.
     */
    void checkInstallerRequirements(InstallerRequirements installReq) throws InstallerRequirementNotSatisfiedException;

    void checkUninstallerRequirements(InstallerRequirements uninstallerRequirements) throws InstallerRequirementNotSatisfiedException;

    boolean alwaysUseDefaultInstallFolderModel(String installLocation, Product[] selectedProducts);

    /**
     * Whether an agreement is needed is a separate query from the URL of that agreement.
     */
    URL getLicenseAgreementURL();

    String getHyperlinkClientIdentifier();

    boolean requiresLicenseAgreement();
}
