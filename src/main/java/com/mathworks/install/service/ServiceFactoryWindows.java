/*
 * Keeps the collaborators and architecture string given at construction and hands them to each
 * Windows Service it builds, with every create call returning a new instance. The license server
 * service gets the license location factory and arch, and a named service gets only its name. A
 * scheduled task gets the scheduler, arch and logger along with the caller's parameters.
 */
package com.mathworks.install.service;

import com.mathworks.instutil.WinTaskScheduler;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.logging.AppLogger;

/** Windows implementation of {@link ServiceFactory} */
final class ServiceFactoryWindows implements ServiceFactory {

    /**
     * Every service built by this factory shares this value.
     */
    private final String arch;
    private final LicenseLocationFactory licenseLocationFactory;
    private final WinTaskScheduler winTaskScheduler;
    private AppLogger appLogger;

    ServiceFactoryWindows(final LicenseLocationFactory licenseLocationFactory,
                          final WinTaskScheduler winTaskScheduler,
                          final String arch, final AppLogger appLogger) {
        this.licenseLocationFactory = licenseLocationFactory;
        this.winTaskScheduler = winTaskScheduler;
        this.arch = arch;
        this.appLogger = appLogger;
    }

    public Service createLicenseManagerService() {
        return new LicenseManagerServiceWindows( licenseLocationFactory, arch);
    }

    public Service createNamedService( final String name) {
        return new NamedServiceWindows( name);
    }

    public Service createScheduledTask( final ScheduledTaskParameters scheduledTaskParameters) {
        return new ScheduledTaskWindows(scheduledTaskParameters, winTaskScheduler, arch, appLogger);
    }
}
