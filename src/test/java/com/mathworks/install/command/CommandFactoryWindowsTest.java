/*
 * Tests Windows-only command behaviour by running factory commands under an injector built for a
 * stubbed win64 platform. Each test then checks what the commands leave in the registry or the
 * task scheduler, or which commands the factory chooses. Commands that reach a native library that
 * cannot be loaded are run through runUpToTheNativeLibrary, so the test still checks the work done
 * before the load fails. The last test drives DotNetFrameworkImpl directly, with a dynamic proxy
 * in place of NativeDotNet.
 */
package com.mathworks.install.command;

import com.google.inject.Injector;
import com.mathworks.install.DefaultDirectoryProvider;
import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOptionImpl;
import com.mathworks.install.Product;
import com.mathworks.install.InstallOptionType;
import com.mathworks.install.InstallerTestSupport;
import com.mathworks.install.InstallerTestSupport.FlowHandler;
import com.mathworks.install.InstallerTestSupport.TestConfiguration;
import com.mathworks.install.RegisterAppPath;
import com.mathworks.install.service.ScheduledTaskParameters;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.WinTaskScheduler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CommandFactoryWindowsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final String HKLM = "HKEY_LOCAL_MACHINE";
    private static final String ENVIRONMENT = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    private static final String SEPARATOR = File.pathSeparator;
    /**
     * One handler shared by every command in a test; it never cancels and never retries.
     */
    private final InstallFlowControlHandler handler = new FlowHandler();

    /**
     * Stub platform that reports win64 and Windows on any host, with a 2047-character path limit.
     */
    private static final Platform WINDOWS = new Platform() {
        @Override
        public String getArchString() {
            return "win64";
        }

        @Override
        public int getMaxPathLength() {
            return 2047;
        }

        @Override
        public boolean isMac() {
            return false;
        }

        @Override
        public boolean isWindows() {
            return true;
        }
    };

    /**
     * Each call uses a fresh temporary folder as the installer root; properties are name/value
     * pairs.
     */
    private Injector injector(String... properties) throws Exception {
        return InstallerTestSupport.createInjector(WINDOWS, temp.newFolder(), properties);
    }

    /** Runs a command that ends in the maker's native library, which is not here; what it did before stands. */
    private static void runUpToTheNativeLibrary(Command command, boolean undo, File root, InstallFlowControlHandler handler) throws Exception {
        // A normal return fails the test. The AssertionError from fail is not an
        // UnsatisfiedLinkError, so the catch does not swallow it.
        try {
            if (undo) {
                command.undo("win64", root, handler);
            } else {
                command.execute("win64", root, handler);
            }
            fail("the native library is not here");
        } catch (UnsatisfiedLinkError expected) {
        }
    }

    @Test
    public void registryCommandsWriteAndRemoveTheirValues() throws Exception {
        Injector injector = injector();
        CommandFactory factory = injector.getInstance(CommandFactory.class);
        Registry registry = injector.getInstance(Registry.class);
        File root = temp.newFolder("MATLAB");
        String uninstallKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\MATLAB R2020a";

        Command uninstaller = factory.createRegisterUninstallerCommand("MATLAB", "9.8", "R2020a", "MATLAB R2020a",
                "uninstall\\bin\\win64\\uninstall.exe", "bin\\win64\\matlab.ico", "");
        // Execute writes the install location as the root's absolute path, along with the display
        // name and version; undo removes them, so DisplayName reads back as null.
        uninstaller.execute("win64", root, handler);
        assertEquals(root.getAbsolutePath(), registry.getRegKeyValue(HKLM, uninstallKey, "InstallLocation"));
        assertEquals("MATLAB R2020a", registry.getRegKeyValue(HKLM, uninstallKey, "DisplayName"));
        assertEquals("9.8", registry.getRegKeyValue(HKLM, uninstallKey, "DisplayVersion"));
        uninstaller.undo("win64", root, handler);
        assertNull(registry.getRegKeyValue(HKLM, uninstallKey, "DisplayName"));

        // The empty name addresses the key's default value, which is read back with an empty value
        // name.
        Command applicationPath = factory.createRegisterApplicationCommand(new RegisterAppPath() {
            @Override
            public String getSubKey(String installationRoot) {
                return "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe";
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getKeyVal(String installationRoot) {
                return installationRoot + "\\bin\\matlab.exe";
            }
        });
        applicationPath.execute("win64", root, handler);
        assertEquals(root.getAbsolutePath() + "\\bin\\matlab.exe",
                registry.getRegKeyValue(HKLM, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe", ""));
        applicationPath.undo("win64", root, handler);
        assertNull(registry.getRegKeyValue(HKLM, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe", ""));

        // The separator follows the host, so on a host that uses : the Path starts as
        // /windows:/tools.
        String systemPath = "/windows" + SEPARATOR + "/tools";
        String binFolder = new File(root, "bin").getAbsolutePath();
        registry.setRegKeyValue(HKLM, ENVIRONMENT, "Path", systemPath);
        Command insertPath = factory.createInsertPathIntoSystemPathCommand("bin", "");
        // The insert runs twice to show it does not repeat: the bin folder appears once, giving
        // /windows:/tools:<root>/bin on such a host, and undo restores the starting value.
        runUpToTheNativeLibrary(insertPath, false, root, handler);
        runUpToTheNativeLibrary(insertPath, false, root, handler);
        assertEquals(systemPath + SEPARATOR + binFolder, registry.getRegKeyValue(HKLM, ENVIRONMENT, "Path"));
        runUpToTheNativeLibrary(insertPath, true, root, handler);
        assertEquals(systemPath, registry.getRegKeyValue(HKLM, ENVIRONMENT, "Path"));
    }

    @Test
    public void scheduledTaskIsInstalledStoppedAndRemovedThroughTheServiceCommands() throws Exception {
        Injector injector = injector();
        CommandFactory factory = injector.getInstance(CommandFactory.class);
        WinTaskScheduler scheduler = injector.getInstance(WinTaskScheduler.class);
        final File root = temp.newFolder("MATLAB");
        // The program path and start folder are built from the arch passed at execution, here
        // win64, so the expected path is root/bin/win64/updater.exe.
        Service task = injector.getInstance(ServiceFactory.class).createScheduledTask(new ScheduledTaskParameters() {
            @Override
            public String getTaskName() {
                return "MATLAB R2020a Updates";
            }

            @Override
            public File getProgram(File installRoot, String arch) {
                return new File(installRoot, "bin/" + arch + "/updater.exe");
            }

            @Override
            public String[] getProgramArguments(File installRoot, String arch) {
                return new String[]{"-check"};
            }

            @Override
            public File getStartInFolder(File installRoot, String arch) {
                return new File(installRoot, "bin/" + arch);
            }
        });

        // Install, stop and remove all take the same Service, and the scheduler is queried by the
        // name that getTaskName gives.
        factory.createInstallServicesCommand(task).execute("win64", root, handler);
        assertEquals(1, scheduler.taskExists("MATLAB R2020a Updates"));
        assertEquals(new File(root, "bin/win64/updater.exe").getAbsolutePath(), scheduler.getTaskApplicationPath("MATLAB R2020a Updates"));
        factory.createStopServicesCommand(task).execute("win64", root, handler);
        factory.createRemoveServicesCommand(task).execute("win64", root, handler);
        assertEquals(0, scheduler.taskExists("MATLAB R2020a Updates"));
    }

    @Test
    public void batPropertyGivesTheCommandsOfTheBatFactory() throws Exception {
        // With bat=true, a symbolic link request yields a NoOpCommand, and exactly one extra
        // application command comes back for empty properties.
        CommandFactory factory = injector("bat", "true").getInstance(CommandFactory.class);
        assertTrue(factory.createSymbolicLinkCommand(new InstallOptionImpl("/usr/local/bin", true, InstallOptionType.SYMBOLIC_LINK), "matlab")
                instanceof NoOpCommand);
        assertEquals(1, factory.getAdditionalApplicationSpecificCommands(new Properties()).length);
    }

    @Test
    public void defaultDirectoryIsTheApplicationLocationTheRegistryNames() throws Exception {
        final String matlabKey = "SOFTWARE\\MathWorks\\MATLAB\\9.8";
        // The configuration reads the root from the MATLABROOT value under the version key and
        // reports it as stored only when that value exists; the value is set after the injector is
        // built and before the provider is asked.
        Injector injector = InstallerTestSupport.createInjector(WINDOWS, new TestConfiguration() {
            @Override
            public String getApplicationLocation(Registry registry, String rootPath, Product[] products) {
                return registry.getRegKeyValue(HKLM, matlabKey, "MATLABROOT");
            }

            @Override
            public boolean isApplicationLocationStoredInRegistry(Registry registry, String rootPath, Product[] products) {
                return registry.getRegKeyValue(HKLM, matlabKey, "MATLABROOT") != null;
            }
        }, temp.newFolder());
        File matlabFolder = temp.newFolder("R2020a");
        injector.getInstance(Registry.class).setRegKeyValue(HKLM, matlabKey, "MATLABROOT", matlabFolder.getAbsolutePath());
        // With no products, the default directory is the folder that the registry value names.
        assertEquals(matlabFolder, injector.getInstance(DefaultDirectoryProvider.class).getDefaultDirectory(new Product[0]));
    }

    @Test
    public void frameworkCheckLoadsTheNativeLibraryFirst() {
        final List<String> loaded = new ArrayList<>();
        // The proxy answers every native call with UnsatisfiedLinkError until something has been
        // recorded as loaded, and with true after that; so the check returns true only if the
        // library is loaded before the first native call.
        NativeDotNet nativeDotNet = (NativeDotNet) Proxy.newProxyInstance(NativeDotNet.class.getClassLoader(),
                new Class<?>[]{NativeDotNet.class}, (proxy, method, arguments) -> {
                    if (loaded.isEmpty()) {
                        throw new UnsatisfiedLinkError(method.getName());
                    }
                    return true;
                });
        // loaded::add records each library name that the implementation asks to load; the other
        // constructor arguments are null here.
        assertTrue(new DotNetFrameworkImpl(null, null, loaded::add, nativeDotNet, null).isAssemblyFrameworkAvailable());
        // Exactly one load, of dotnetinst.
        assertEquals(Arrays.asList("dotnetinst"), loaded);
    }
}
