/*
 * Host queries an installer relies on: administrator rights, running instances per user or
 * overall, and emulation mode.
 */
package com.mathworks.install;

import java.util.concurrent.ExecutorService;

public interface InstallerRequirements {
    public boolean userIsAdmin();

    boolean isSpecificMatlabRunningForUser(String username, ExecutorService executorService);

    boolean anyMatlabRunning();

    boolean isRunningInEmulationMode();
}
