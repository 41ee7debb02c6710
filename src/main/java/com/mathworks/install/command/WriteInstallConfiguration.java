/*
 * Writes the held install configuration into the destination given to execute, through the
 * persistence object. An IOException from the write is reported to the handler as an alert, not
 * thrown. undo does nothing, so a written configuration stays in place.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

final class WriteInstallConfiguration implements Command {
  private final InstallConfigurationPersistence installConfigurationPersistence;
  private final InstallConfiguration installConfiguration;
  
  WriteInstallConfiguration(InstallConfigurationPersistence installConfigurationPersistence, InstallConfiguration installConfiguration) {
    this.installConfigurationPersistence = installConfigurationPersistence;
    this.installConfiguration = installConfiguration;
  }
  
  public void execute(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
    try {
      this.installConfigurationPersistence.write(this.installConfiguration, destination);
    } catch (IOException e) {
      installFlowControlHandler.alert(e);
    }
  }
  
  /**
   * Intentionally empty: undoing leaves any written configuration file untouched.
   */
  public void undo(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
  }
}
