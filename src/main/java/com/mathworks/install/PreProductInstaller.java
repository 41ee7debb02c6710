/*
 * Runs the pre-install commands and pre-uninstall undo steps that a CommandContainer supplies for
 * the chosen products, and reports progress to status observers. Each executed or undone command
 * is worth COMMAND_UNITS progress units. getInstallUnits and getUninstallUnits therefore announce
 * totals that match the updates the loops send, as long as the container returns the same commands
 * for the same input. An install first tells every observer preInstall, then walks the commands in
 * container order. Downloading and space calculation add nothing here.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

class PreProductInstaller implements ProductInstaller {

    /**
     * Fixed progress weight of one command: 1024 * 1024 = 1,048,576 units, so three commands
     * report 3,145,728 units in all.
     */
    static final long COMMAND_UNITS = 1024 * 1024;

    private final CommandContainer commandContainer;

    PreProductInstaller(CommandContainer commandContainer) {
        this.commandContainer = commandContainer;
    }

    /*
     * Run extra, product-specific commands we've registered under install
     */
    public void installProducts(String arch,
                                File installDir,
                                File xmlDir,
                                InstallableProduct[] productsToInstall,
                                InstallOption[] installOptions,
                                InstallFlowControlHandler controlHandler,
                                ComponentContainer componentContainer,
                                InstallStatusObserver... observers)
            throws IOException, InterruptedException {
        // Observers hear preInstall before any command runs, so they can prepare before the first
        // updateUnits arrives.
        notifyPreInstall(observers);
        invokeInstallCommands(arch, installDir, productsToInstall, controlHandler, observers);
    }

    private static void notifyPreInstall(InstallStatusObserver[] observers) {
        for (InstallStatusObserver observer : observers) {
            observer.preInstall();
        }
    }

    private void invokeInstallCommands(String platform, File installDirectory,
                                       InstallableProduct[] productsToInstall,
                                       InstallFlowControlHandler controlHandler,
                                       InstallStatusObserver[] observers)
            throws IOException, InterruptedException {
        // The command list is fetched here for the products passed to this call rather than taken
        // from any earlier query.
        for (Command command : commandContainer.getPreInstallCommands(productsToInstall)) {
            // The handler is consulted before each command, so any wait or InterruptedException it
            // raises falls between commands rather than inside one.
            controlHandler.checkTaskState();
            command.execute(platform, installDirectory, controlHandler);
            // Progress advances only after a command returns; a command that throws leaves its
            // units unreported.
            update(observers);
        }
    }

    private static void update(InstallStatusObserver[] observers) {
        for (InstallStatusObserver observer : observers) {
            observer.updateUnits(COMMAND_UNITS);
        }
    }


    public void downloadProducts(String platform, File installDirectory, InstallableProduct[] productsToInstall,
                                 InstallFlowControlHandler controlHandler, ComponentContainer componentContainer,
                                 InstallStatusObserver... observers) throws InterruptedException, IOException {
        // do nothing
    }


    public long getInstallUnits(String platform, File productsDirectory, InstallableProduct[] selectedProductsToInstall,
                                InstallableProduct[] productsOnCD, InstallOption[] installOptions,
                                ProductContainer productContainer, ComponentContainer componentContainer) {
        // The int array length is widened to long by the multiplication with COMMAND_UNITS, so the
        // product is computed in long range.
        return getPreInstallCommands(selectedProductsToInstall).length * COMMAND_UNITS;
    }

    public void uninstallProducts(String architecture, File matlabRoot, InstallableProduct[] allProductsOnDisc,
                                  InstallOption[] installOptions, InstallFlowControlHandler controlHandler,
                                  ProductContainer productContainer, ComponentContainer componentContainer,
                                  InstallStatusObserver... observers) throws IOException, InterruptedException {
        // Uninstall commands are chosen from the install options and all products on disc, and
        // each is undone rather than executed.
        final Command[] undoCommands = commandContainer.getPreUninstallCommands(installOptions, allProductsOnDisc);
        for (Command undoCommand : undoCommands) {
            controlHandler.checkTaskState();
            undoCommand.undo(architecture, matlabRoot, controlHandler);
            update(observers);
        }
    }

    public long getUninstallUnits(String architecture, File matlabRoot, InstallableProduct[] allProductsOnDisc,
                                  InstallOption[] installOptions, ProductContainer productContainer,
                                  ComponentContainer componentContainer) {
        // Uses the same arguments as uninstallProducts, so the announced total equals the
        // per-command updates sent there.
        return commandContainer.getPreUninstallCommands(installOptions, allProductsOnDisc).length * COMMAND_UNITS;
    }

    public void calculateSpaceRequired(String architecture, File productsDirectory, InstallableProduct[] selected,
                                       InstallableProduct[] productsOnCD, ProductContainer productContainer,
                                       ComponentContainer componentContainer, ComponentAggregator aggregator) {
        // do nothing
    }

    private Command[] getPreInstallCommands(InstallableProduct[] installableProducts) {
        return commandContainer.getPreInstallCommands(installableProducts);
    }

}
