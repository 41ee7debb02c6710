/*
 * Supplies a do-nothing InstallConfiguration whose methods return fixed defaults and ignore their
 * arguments. Command-building methods return empty arrays, string queries return an empty string
 * or null, and boolean queries return false, except requiresLicenseAgreement, which returns true.
 * getInstallationPath hands its root path back unchanged. The activation, deactivation and
 * requirement-check methods have empty bodies and throw nothing. InstallModule's no-argument
 * constructor binds an instance of this class as the configuration for the whole injector.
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

public class InstallConfigurationAdapter implements InstallConfiguration {

    /**
     * A zero-length array has no elements to change, so one instance can be returned by every call
     * to the command methods below.
     */
    private static final Command[] NO_COMMANDS = new Command[0];
    private static final String[] NO_STRINGS = new String[0];
    /**
     * Returned by the usage and default-directory queries, while getHyperlinkClientIdentifier,
     * getLicenseAgreementURL and getApplicationLocation return null, so callers of this adapter
     * meet both forms of "no value".
     */
    private static final String EMPTY_STRING = "";

    private static final InstallOption[] NO_INSTALL_OPTIONS = new InstallOption[0];

    @Override
    public boolean requiresLicenseAgreement() {
        // The only boolean query here that answers true, so a license agreement is required even
        // though getLicenseAgreementURL offers no URL for it.
        return true;
    }

    @Override
    public String getHyperlinkClientIdentifier() {
        return null;
    }

    @Override
    public URL getLicenseAgreementURL() {
        return null;
    }

    @Override
    public Command[] createSymbolicLinkCommands(final Product[] products, final String installationLocation, final InstallOption option, final CommandFactory factory) {
        return NO_COMMANDS;
    }

    /**
     * Both activateInstallation overloads ignore their argument and do nothing.
     */
    @Override
    public void activateInstallation(final Properties props) {}

    @Override
    public String getUsageString(String rootPath, Product[] products) {
        return EMPTY_STRING;
    }

    @Override
    public void activateInstallation(final String[] activationOptions) {
    }

    @Override
    public boolean canActivate(String productsToActivate) {
        // Answers false for any product list, including null, which matches the empty activation
        // methods.
        return false;
    }

    @Override
    public Command[] createInstallUninstallerCommands(final String rootPath, final String uninstallerName, final Product[] products, final CommandFactory factory, final InstallConfigurationPersistence persistence) {
        // Unlike the other command methods, this allocates a new empty array on each call instead
        // of reusing NO_COMMANDS; the result is empty either way.
        return new Command[0];
    }

    @Override
    public Command[] getPostUninstallCommands(final String rootPath, final Product[] products, final CommandFactory factory, IO io) {
        return NO_COMMANDS;
    }

    @Override
    public String getUsageId(final String rootPath, final Product[] products) {
        return EMPTY_STRING;
    }

    @Override
    public void deactivateInstallation(final String rootPath, final Product[] products, final String[] activationOptions) {
    }

    /**
     * Accepts any requirements: the body is empty, so InstallerRequirementNotSatisfiedException is
     * never thrown here, and checkUninstallerRequirements at the end behaves the same.
     */
    @Override
    public void checkInstallerRequirements(final InstallerRequirements installerRequirements) throws InstallerRequirementNotSatisfiedException {
    }

    /**
     * Together with canChooseTypicalOrCustom and canChangeFolder, this reports that the user may
     * not pick the install type or folder.
     */
    @Override
    public boolean shouldAllowFolderChangeIfAlreadyInstalled(Platform platform) {
        return false;
    }

    /**
     * Returns null rather than EMPTY_STRING, and isApplicationLocationStoredInRegistry reports
     * false, so no registry lookup is implied.
     */
    @Override
    public String getApplicationLocation(final Registry registry, final String rootPath, final Product[] products) {
        return null;
    }

    @Override
    public boolean isApplicationLocationStoredInRegistry(final Registry registry,
                                                         final String rootPath,
                                                         final Product[] products) {
        return false;
    }

    @Override
    public boolean canChooseTypicalOrCustom() {
        return false;
    }

    @Override
    public boolean canChangeFolder(Platform platform, Registry registry, Installer installer) {
        return false;
    }

    @Override
    public String getDefaultDirectoryName(final Platform platform,
                                          final Product[] products) {
        return EMPTY_STRING;
    }

    /**
     * Identity mapping: a root of /opt/app gives the installation path /opt/app, and a null root
     * gives null.
     */
    @Override
    public String getInstallationPath(String rootPath) {
        return rootPath;
    }

    @Override
    public InstallOption[] getUninstallOptions(String rootPath, Product[] products, InstallOption... options) {
        // Ignores the options passed as varargs and offers no uninstall options of its own.
        return NO_INSTALL_OPTIONS;
    }

    @Override
    public boolean isSupported(String platformName) {
        // Reports every platform name, null included, as unsupported.
        return false;
    }

    /**
     * Ignores the location, products, options and hyperlink arguments and yields no setup notes.
     */
    @Override
    public String[] getSetupNotes(final File installationLocation,
                                  final AvailableProduct[] products,
                                  final InstallOption[] options,
                                  HyperlinkProvider hyperlinkProvider, String HTMLClientID) {
        return NO_STRINGS;
    }

    @Override
    public Command[] getPreInstallCommands(String installationPath, Product[] products, CommandFactory factory, ServiceFactory serviceFactory) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createStartMenuShortcutCommands(final CommandFactory factory,
                                                     final InstallerRequirements installerRequirements,
                                                     Platform platform) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createDesktopShortcutCommands(String context,
                                                   final CommandFactory factory,
                                                   final InstallerRequirements installerRequirements) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createDesktopShortcutForPolyspaceBFCommands(String context, CommandFactory commandFactory,
                                                                 InstallerRequirements installerRequirements) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createDesktopShortcutForPolyspaceCPCommands(String context, CommandFactory commandFactory,
                                                                 InstallerRequirements installerRequirements) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createStartMenuShortcutForPolyspaceBFCommands(final CommandFactory factory,
                                                                   final InstallerRequirements installerRequirements,
                                                                   Platform platform){
        return NO_COMMANDS;
    }

    @Override
    public Command[] createStartMenuShortcutForPolyspaceCPCommands(final CommandFactory factory,
               final InstallerRequirements installerRequirements,
               Platform platform){
        return NO_COMMANDS;
    }

    @Override
    public Command[] createRegisterApplicationCommands(final String rootPath,
                                                       final Product[] products,
                                                       final CommandFactory factory) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] createRegisterUninstallerCommands(final String installPath,
                                                       final Product[] products,
                                                       CommandFactory commandFactory,
                                                       InstallerRequirements installerRequirements) {
        return NO_COMMANDS;
    }

    @Override
    public Command[] getPostInstallCommands(final String rootPath, final Product[] products, final CommandFactory factory, final ServiceFactory service, IO io, final Properties properties) {
        return NO_COMMANDS;
    }

    @Override
    public boolean alwaysUseDefaultInstallFolderModel(String rootPath, Product[] installationProducts) {
        return false;
    }

    @Override
    public String getDefaultInstallationDirectory(final Platform platform,
                                                  final Product[] selectedProducts) {
        return EMPTY_STRING;
    }

    @Override
    public String[] getAdditionalBaseNames() {
        return NO_STRINGS;
    }

    @Override
    public void checkUninstallerRequirements(InstallerRequirements requirements) throws InstallerRequirementNotSatisfiedException{

    }

}
