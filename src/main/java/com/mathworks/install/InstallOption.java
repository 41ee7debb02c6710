package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;

/**
 * A selectable installer option with a context string, a type and a selected flag, which turns
 * into commands through the given command and service factories.
 */
public interface InstallOption {

    public String getContext();

    public void setContext(String context);

    public InstallOptionType getType();

    public boolean isSelected();

    public void setSelected(boolean state);

    public Command[] getCommands(CommandFactory factory, ServiceFactory service);
}
