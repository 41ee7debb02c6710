/*
 * Like WriteInstallConfiguration, but writes to a location fixed at construction and ignores the
 * destination passed to execute. A write IOException becomes an alert on the handler instead of
 * propagating. undo is a no-op.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;

public class WriteInstallConfigurationToLocation implements Command {
  private final InstallConfigurationPersistence installConfigurationPersistence;
  private final InstallConfiguration installConfiguration;
  /**
   * Target used by execute in place of the command's destination argument.
   */
  private final File overriddenDestination;
  
  WriteInstallConfigurationToLocation(InstallConfigurationPersistence installConfigurationPersistence, InstallConfiguration installConfiguration, File overriddenDestination) {
    this.installConfigurationPersistence = installConfigurationPersistence;
    this.installConfiguration = installConfiguration;
    this.overriddenDestination = overriddenDestination;
  }
  
  public void execute(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
    try {
      this.installConfigurationPersistence.write(this.installConfiguration, this.overriddenDestination);
    } catch (IOException e) {
      installFlowControlHandler.alert(e);
    }
  }
  
  /**
   * No-op: the file written to the overridden location is not removed.
   */
  public void undo(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
  }
}
