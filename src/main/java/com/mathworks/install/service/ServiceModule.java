/*
 * Guice module that binds the license location factory and task scheduler interfaces to their
 * implementations and provides the ServiceFactory.
 */
package com.mathworks.install.service;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.WinTaskScheduler;
import com.mathworks.instutil.WinTaskSchedulerImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl;
import com.mathworks.instutil.logging.AppLogger;

public final class ServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(LicenseLocationFactory.class).to(LicenseLocationFactoryImpl.class);
        bind(WinTaskScheduler.class).to(WinTaskSchedulerImpl.class);
    }

    /**
     * Windows gets a factory built with the platform's architecture string, and every other
     * platform gets the no-op factory. Without a scope annotation, Guice calls this method for
     * each injection, so each one receives a new factory.
     */
    @Provides
    static ServiceFactory provideServiceFactory(Platform platform, LicenseLocationFactory licenseLocationFactory,
                                                WinTaskScheduler winTaskScheduler, AppLogger appLogger) {
        return platform.isWindows() ? new ServiceFactoryWindows(licenseLocationFactory, winTaskScheduler, platform.getArchString(), appLogger)
                             : new ServiceFactoryDefault();
    }
}
