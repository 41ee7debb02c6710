/*
 * Returns a new no-op DefaultService for every request, whatever name or task parameters are
 * passed, so non-Windows callers can run the same service steps without effect.
 */
package com.mathworks.install.service;

/** Simple default implementation of {@link ServiceFactory} that does nothing. */
final class ServiceFactoryDefault implements ServiceFactory {

    public Service createLicenseManagerService() {
        return new DefaultService();
    }

    public Service createNamedService(String name) {
        return new DefaultService();
    }

    public Service createScheduledTask(final ScheduledTaskParameters scheduledTaskParameters) {
        return new DefaultService();
    }

}
