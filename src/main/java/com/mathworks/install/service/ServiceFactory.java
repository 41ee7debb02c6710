/*
 * Creates services: a license manager service, a service by name, or a scheduled task built from
 * parameters.
 */
package com.mathworks.install.service;

public interface ServiceFactory {
    Service createLicenseManagerService();

    Service createNamedService(String name);

    Service createScheduledTask(ScheduledTaskParameters scheduledTaskParameters);
}
