/*
 * Builds command lists to run before and after installing or uninstalling products; every phase
 * except pre-install also takes the selected install options.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;

interface CommandContainer {
    Command[] getPreInstallCommands(InstallableProduct... productArray);
    Command[] getPostInstallCommands(InstallOption[] options, InstallableProduct... productArray);
    Command[] getPreUninstallCommands(InstallOption[] options, InstallableProduct... productArray);
    Command[] getPostUninstallCommands(InstallOption[] options, InstallableProduct... productArray);
}
