/*
 * Guice module for the command package. It binds the process executor and registry
 * implementations, makes DotNetFramework a singleton, and chooses which CommandFactory to build
 * from the bundle properties and the platform. The provider methods carry no scope annotation, so
 * Guice calls them again for each injection.
 */
package com.mathworks.install.command;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.mathworks.install.ApplicationSpecificCommand;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.MWNativeLibraryLoader;
import com.mathworks.instutil.MWNativeLibraryLoaderImpl;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.RegistryImpl;
import com.mathworks.instutil.logging.AppLogger;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommandModule extends AbstractModule {

    /**
     * Default for the bat property, so a bundle without that key falls through to platform
     * selection.
     */
    private static final String FALSE = "false";
    
    @Override
    protected void configure() {
        bind(ProcessExecutor.class).to(ProcessExecutorImpl.class);
        bind(Registry.class).to(RegistryImpl.class);
        // Singleton scope gives every factory and assembly command in the injector one shared
        // DotNetFramework instance.
        bind(DotNetFramework.class).to(DotNetFrameworkImpl.class).in(Scopes.SINGLETON);
    }

    @Provides
    static ExecutorService provideExecutorService() {
        // Unscoped, so each injection point gets its own new single-thread executor;
        // CommandFactoryWindows takes its executor from ExecutorServiceManager instead.
        return Executors.newSingleThreadExecutor();
    }

    @Provides
    static MWNativeLibraryLoader provideMWNativeLibraryLoader(Properties bundle, Platform platform) {
        return new MWNativeLibraryLoaderImpl(bundle, platform);
    }

    @Provides
    static CommandFactory provideCommandFactory(
            Platform platform,
            ProcessExecutor processExecutor, 
            ExecutorServiceManager serviceManager,
            IO io, 
            Registry registry,
            DotNetFramework dotNetFramework, 
            AppLogger appLogger, 
            Properties bundle, 
            FilePermissions filePermissions, 
            Machine machine,
            ApplicationSpecificCommand applicationSpecificCommand) {
        
        // Boolean.valueOf is true only for a case-insensitive "true", so bat=yes or bat=1 falls
        // through. Because this check comes first, bat=true overrides Windows, Mac and Linux
        // alike.
        if (Boolean.valueOf(bundle.getProperty("bat", FALSE))) {
            return new CommandFactoryBat(filePermissions, machine, io, appLogger, applicationSpecificCommand);
        }
        
        if (platform.isWindows()) {
            // Built directly rather than through its @Inject constructor, using the multi-threaded
            // executor from ExecutorServiceManager.
            return new CommandFactoryWindows(processExecutor, 
                    serviceManager.getMultiThreadedExecutorService(), 
                    io, 
                    registry,
                    dotNetFramework, 
                    appLogger, 
                    filePermissions, 
                    machine, 
                    platform, 
                    applicationSpecificCommand);
        }
        // Any platform that is neither Windows nor Mac gets the Linux factory.
        if(platform.isMac())
            return new NonWindowsCommandFactoryMac(filePermissions, machine, io, appLogger, applicationSpecificCommand);
        else
            return new NonWindowsCommandFactoryLinux(filePermissions, machine, io, appLogger, applicationSpecificCommand);
    }
}
