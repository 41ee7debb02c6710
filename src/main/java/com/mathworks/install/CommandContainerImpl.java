/*
 * Assembles ordered command arrays for each install and uninstall phase by asking the install
 * configuration and command factory for pieces and appending them to one list per call. Each phase
 * method runs a fixed sequence of add helpers, so the order of the returned commands follows the
 * order of those calls. Products are reduced to their distinct product data before being passed
 * on. Option-driven commands are added only when at least one product is given and the option is
 * selected. No field changes after construction, so calls do not affect one another.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

final class CommandContainerImpl implements CommandContainer {
    /**
     * Used only when building the commands that install the uninstaller.
     */
    private final String sourcePath;
    private final CommandFactory commandFactory;
    private final ServiceFactory serviceFactory;
    private final InstallConfiguration installConfiguration;
    private final IO io;
    private final InstallConfigurationPersistence installConfigurationPersistence;
    private final InstallerRequirements installerRequirements;
    private final Properties properties;
    private final Platform platform;

    CommandContainerImpl(
            final String sourcePath, 
            final CommandFactory commandFactory,
            final ServiceFactory serviceFactory,
            InstallConfiguration installConfiguration,
            final IO io, 
            final InstallConfigurationPersistence installConfigurationPersistence,
            final InstallerRequirements installerRequirements,
            final Properties properties, 
            final Platform platform) {
        this.sourcePath = sourcePath;
        this.commandFactory = commandFactory;
        this.serviceFactory = serviceFactory;
        this.installConfiguration = installConfiguration;
        this.io = io;
        this.installConfigurationPersistence = installConfigurationPersistence;
        this.installerRequirements = installerRequirements;
        this.properties = properties;
        this.platform = platform;
    }
    
    /**
     * Pre-install uses only configuration commands and consults no options.
     */
    public Command[] getPreInstallCommands(InstallableProduct... productArray) {
        final Collection<Command> preInstallCommands = new ArrayList<Command>();

        addPreInstallCommandsForConfiguration(preInstallCommands, productArray);

        return preInstallCommands.toArray(new Command[preInstallCommands.size()]);
    }

    public Command[] getPostInstallCommands(InstallOption[] selectedOptions, InstallableProduct... productArray) {
        final Collection<Command> postInstallCommands = new ArrayList<Command>();

        // Order: application registration, configuration post-install commands, uninstaller
        // install, uninstaller registration, then option commands. License-service and custom
        // options come before shortcuts, links, license files and preferences.
        addRegisterApplicationCommands(postInstallCommands, productArray);
        addPostInstallCommandsForConfiguration(postInstallCommands, productArray);
        addInstallUninstallerCommands(postInstallCommands, productArray);
        addRegisterUninstallerCommands(postInstallCommands, productArray);
        addPostInstallPreUninstallCommandsForOptions(selectedOptions, productArray, postInstallCommands);
        addPostInstallPostUninstallCommandsForOptions(selectedOptions, productArray, postInstallCommands);

        return postInstallCommands.toArray(new Command[postInstallCommands.size()]);
    }

    public Command[] getPreUninstallCommands(InstallOption[] selectedOptions, InstallableProduct... productArray) {
        final Collection<Command> preUninstallCommands = new ArrayList<Command>();

        // Pre-uninstall repeats application registration and both the pre-install and post-install
        // configuration commands, then adds the license-service and custom option commands.
        addRegisterApplicationCommands(preUninstallCommands, productArray);
        addPreInstallCommandsForConfiguration(preUninstallCommands, productArray);
        addPostInstallCommandsForConfiguration(preUninstallCommands, productArray);
        addPostInstallPreUninstallCommandsForOptions(selectedOptions, productArray, preUninstallCommands);

        return preUninstallCommands.toArray(new Command[preUninstallCommands.size()]);
    }

    public Command[] getPostUninstallCommands(InstallOption[] selectedOptions, InstallableProduct... productArray) {
        final Collection<Command> postUninstallCommands = new ArrayList<Command>();

        // Post-uninstall repeats uninstaller registration, then adds configuration post-uninstall
        // commands, then the shortcut, link, license-file, preference and marker-file option
        // commands.
        addRegisterUninstallerCommands(postUninstallCommands, productArray);
        addPostUninstallCommandsForConfiguration(postUninstallCommands, productArray);
        addPostInstallPostUninstallCommandsForOptions(selectedOptions, productArray, postUninstallCommands);

        return postUninstallCommands.toArray(new Command[postUninstallCommands.size()]);
    }

    /**
     * Each add helper fetches an array from the install configuration for the current architecture
     * string and appends all of it to target in the returned order. The helpers differ only in
     * which configuration method they call and which dependencies they pass.
     */
    private void addInstallUninstallerCommands(Collection<Command> target, InstallableProduct[] productArray) {
        final Command[] uninstallerCommands = installConfiguration.createInstallUninstallerCommands(
                platform.getArchString(), 
                sourcePath,
                getProducts(productArray),
                commandFactory, 
                installConfigurationPersistence);
        target.addAll(Arrays.asList(uninstallerCommands));
    }

    private void addPostInstallCommandsForConfiguration(Collection<Command> target, InstallableProduct[] productArray) {
        final Command[] configCommands = installConfiguration.getPostInstallCommands(
                platform.getArchString(), 
                getProducts(productArray),
                commandFactory,
                serviceFactory, 
                io, 
                properties);
        target.addAll(Arrays.asList(configCommands));
    }

    private void addPostUninstallCommandsForConfiguration(Collection<Command> target, InstallableProduct[] productArray) {
        final Command[] configCommands = installConfiguration.getPostUninstallCommands(
                platform.getArchString(), 
                getProducts(productArray),
                commandFactory, 
                io);
        target.addAll(Arrays.asList(configCommands));
    }

    private void addRegisterApplicationCommands(Collection<Command> target, InstallableProduct[] productArray) {
        final Command[] applicationCommands = installConfiguration.createRegisterApplicationCommands(
                platform.getArchString(), 
                getProducts(productArray),
                commandFactory);
        target.addAll(Arrays.asList(applicationCommands));
    }

    private void addPreInstallCommandsForConfiguration(Collection<Command> target, InstallableProduct[] productArray) {
        final Command[] configCommands = installConfiguration.getPreInstallCommands(
                platform.getArchString(), 
                getProducts(productArray), 
                commandFactory,
                serviceFactory);
        target.addAll(Arrays.asList(configCommands));
    }

    private void addRegisterUninstallerCommands(Collection<Command> target, InstallableProduct[] productArray) {
        // Used by both post-install and post-uninstall, so the configuration gets the same
        // arguments in both phases.
        final Command[] registerUninstallerCommands = installConfiguration.createRegisterUninstallerCommands(
                platform.getArchString(), 
                getProducts(productArray),
                commandFactory, 
                installerRequirements);
        target.addAll(Arrays.asList(registerUninstallerCommands));
    }

    /**
     * Example: three InstallableProducts whose data are A, A and B yield the two-element array {A,
     * B} in HashSet iteration order, which need not match the input order.
     */
    private static Product[] getProducts(InstallableProduct[] productArray) {
        final Collection<Product> products = getProductCollection(productArray);
        return products.toArray(new Product[products.size()]);
    }

    private static Collection<Product> getProductCollection(InstallableProduct[] productArray) {
        // The HashSet drops duplicates according to the product data's equals and hashCode; an
        // empty input gives an empty array.
        final Collection<Product> productDataCollection = new HashSet<Product>();
        for (final InstallableProduct installableProduct : productArray) {
            productDataCollection.add(installableProduct.getProductData());
        }

        return productDataCollection;
    }

    private void addPostInstallPostUninstallCommandsForOptions(InstallOption[] selectedOptions, InstallableProduct[] productArray, Collection<Command> target) {
        // With no products no option commands are added, even if options are selected.
        if(productArray.length > 0) {
            for (final InstallOption option : selectedOptions) {
                addPostUninstallCommandsForOption(target, productArray, option);
            }
        }
    }

    /**
     * Unselected options return early, and types without a case here add nothing.
     */
    private void addPostUninstallCommandsForOption(Collection<Command> target, InstallableProduct[] productArray, InstallOption option) {
        if (!option.isSelected()) {
            return;
        }
        
        switch(option.getType()) {
            case POLYSPACE_BF_SHORTCUT:
                // The shortcut cases ignore productArray; only the symbolic link case passes the
                // products on.
                target.addAll(Arrays.asList(installConfiguration.createDesktopShortcutForPolyspaceBFCommands(platform.getArchString(), commandFactory, installerRequirements)));
                break;
            case DESKTOP_SHORTCUT:
                target.addAll(Arrays.asList(installConfiguration.createDesktopShortcutCommands(platform.getArchString(), commandFactory, installerRequirements)));
                break;
            case POLYSPACE_CP_SHORTCUT:
                target.addAll(Arrays.asList(installConfiguration.createDesktopShortcutForPolyspaceCPCommands(platform.getArchString(), commandFactory, installerRequirements)));
                break;
            case POLYSPACE_BF_START_MENU_SHORTCUT:
                target.addAll(Arrays.asList(installConfiguration.createStartMenuShortcutForPolyspaceBFCommands(commandFactory, installerRequirements, platform)));
                break;
            case POLYSPACE_CP_START_MENU_SHORTCUT:
                target.addAll(Arrays.asList(installConfiguration.createStartMenuShortcutForPolyspaceCPCommands(commandFactory, installerRequirements, platform)));
                break;
            case START_MENU_SHORTCUT:
                target.addAll(Arrays.asList(installConfiguration.createStartMenuShortcutCommands(commandFactory, installerRequirements, platform)));
                break;
            case SYMBOLIC_LINK:
                target.addAll(Arrays.asList(installConfiguration.createSymbolicLinkCommands(getProducts(productArray), platform.getArchString(), option, commandFactory)));
                break;
            // All three license file types share one write command, which receives the option
            // itself.
            case CLIENT_LICENSE_FILE:
            case SERVER_AND_CLIENT_LICENSE_FILE:
            case SERVER_LICENSE_FILE:
                target.add(commandFactory.createWriteLicenseFileCommand(option));
                break;
            case DELETE_PREFERENCES:
                target.add(commandFactory.createDeletePreferencesCommand(option));
                break;
            case DELETE_MARKER_FILE:
                target.add(commandFactory.createDeleteMarkerFileCommand());
                break;
            // LICENSE_SERVICE and CUSTOM are handled by the other option helper and add nothing
            // here.
            default:
            	break;
        }
    }

    private void addPostInstallPreUninstallCommandsForOptions(InstallOption[] selectedOptions, InstallableProduct[] productArray, Collection<Command> target) {
        // productArray is not passed on and only decides whether anything is added; an empty array
        // skips all options.
        if(productArray.length > 0) {
            for (final InstallOption option : selectedOptions) {
                addPreUninstallCommandsForOption(target, option);
            }
        }
    }

    private void addPreUninstallCommandsForOption(Collection<Command> target, InstallOption option) {
        if(!option.isSelected()) {
            return;
        }
        
        switch(option.getType()) {
            case LICENSE_SERVICE:
                // A new license manager service object is created for each selected
                // LICENSE_SERVICE option.
                target.add(commandFactory.createInstallLicenseManagerServiceCommand(
                        option,
                        serviceFactory.createLicenseManagerService()));
            	break;
            case CUSTOM:
                // A custom option builds its own commands from the two factories, and all of them
                // are appended.
                target.addAll(Arrays.asList(
                        option.getCommands(commandFactory, serviceFactory)));
                break;
            // Shortcut, link, license-file, preference and marker-file types are handled in the
            // other helper and add nothing here.
            default:
                break;
        }
    }
}
