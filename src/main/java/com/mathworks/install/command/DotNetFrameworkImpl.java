/*
 * Puts .NET assemblies into machine-level code access security policy and the assembly cache.
 * Native checks come from the "dotnetinst" library through a NativeDotNet. registerAssembly first
 * checks that framework 2 or 4 is present and that the framework directory is known. It then makes
 * sure the named code group exists, and then that a FullTrust subgroup for the assembly exists.
 * Each missing one is created with caspol.exe. The two sets remember groups and group/subgroup
 * pairs this instance has created, so repeat calls skip both the native lookup and caspol.
 * installAssembly runs GACInstaller.exe from the product directory.
 */
package com.mathworks.install.command;

import com.google.inject.Inject;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MWNativeLibraryLoader;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

final class DotNetFrameworkImpl implements DotNetFramework {

    /**
     * fAddedZones holds names of code groups created by this instance. fAddedParentSubGroupPairs
     * holds "group/subgroup" keys for assemblies it has registered. Only successful caspol runs
     * add entries.
     */
    private final Set<String> fAddedZones = new HashSet<String>();
    private final Set<String> fAddedParentSubGroupPairs = new HashSet<String>();
    private final ProcessExecutor processExecutor;
    private final AppLogger appLogger;
    private final MWNativeLibraryLoader nativeLibraryLoader;
    private final NativeDotNet nativeDotNet;
    private final ExecutorService executorService;

    @Inject
    DotNetFrameworkImpl(ProcessExecutor processExecutor,
                        AppLogger appLogger,
                        MWNativeLibraryLoader nativeLibraryLoader,
                        ExecutorService executorService) {
        // The injected constructor wires in MyNativeDotNet, which calls the static native methods.
        // The second constructor accepts any NativeDotNet.
        this(processExecutor, appLogger, nativeLibraryLoader, new MyNativeDotNet(), executorService);
    }

    DotNetFrameworkImpl(ProcessExecutor processExecutor,
                        AppLogger appLogger,
                        MWNativeLibraryLoader nativeLibraryLoader,
                        NativeDotNet nativeDotNet,
                        ExecutorService executorService) {
        this.processExecutor = processExecutor;
        this.appLogger = appLogger;
        this.nativeLibraryLoader = nativeLibraryLoader;
        this.nativeDotNet = nativeDotNet;
        this.executorService = executorService;
    }

    /**
     * Every Throwable is turned into false after logging, including library load failures, caspol
     * I/O errors and timeouts, so callers only ever see a boolean.
     */
    public boolean registerAssembly(String groupName, File zoneZeroFile) {
        try {
            if (!isAssemblyFrameworkAvailable()) return false;
            loadNativeLibrary();
            appLogger.logMsg("Calling getDotNetFrameworkLocation");
            String location = nativeDotNet.getDotNetFrameworkLocation();
            boolean valid = isFrameworkLocationValid(location);
            appLogger.logMsg("getDotNetFrameworkLocation: " + location);
            // Short-circuits in order. An empty or null location stops everything. If group
            // creation fails, the assembly registration is never attempted.
            return valid
                && createAssemblyGroupIfNecessary(location,
                                                  groupName)
                && registerAssemblyIfNecessary(location,
                                               groupName,
                                               zoneZeroFile);
        } catch (Throwable t) {
            appLogger.logMsg("Error: " + t.getMessage());
            return false;
        }
    }

    /**
     * Returns true if framework 4 or 2 is reported installed. Any error, for example when the
     * native library fails to load, yields false.
     */
    @Override
    public boolean isAssemblyFrameworkAvailable() {
        try {
            loadNativeLibrary();
            return nativeDotNet.isDotNetFrameWorkVersionFourInstalled() || nativeDotNet.isDotNetFrameworkVersionTwoInstalled();
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Returns true on every path: when no framework is present, when GACInstaller exits with any
     * status, and when it throws. Only the log records the outcome.
     */
    @Override
    public boolean installAssembly(File zoneZeroFile, File productDirectory) {
        int status;
        try {
            if (!isAssemblyFrameworkAvailable()) {
                return true;
            }
            List<String> pathEntries = new ArrayList<String>();
            String command = new File(productDirectory, "GACInstaller.exe").getAbsolutePath();
            List<String> cmdList = new ArrayList<String>();
            cmdList.add(command);
            cmdList.add(zoneZeroFile.getAbsolutePath());
            String cmd = Arrays.toString(cmdList.toArray());
            appLogger.logMsg("Running " + cmd);
            // An empty path list and a fixed timeout of 20000 are passed. The exit status is
            // logged but not checked.
            status = processExecutor.runtimeExecWithTimeout(pathEntries,cmdList.toArray(new String[cmdList.size()]),20000,executorService);
            appLogger.logMsg("Status: " + status);
        } catch (Throwable e) {
            appLogger.logMsg("Status: " + e.toString());
        }
        return true;
    }

    private void loadNativeLibrary() throws JNIException {
        nativeLibraryLoader.load("dotnetinst");
    }

    private static native String getDotNetFrameworkLocation();

    private static native boolean doesMWSecurityZoneExist(String groupName);

    private static native boolean doesCodeSubGroupExist(String groupName, String subGroupName);

    private static native boolean isDotNetFrameworkVersionTwoInstalled();

    private static native boolean isDotNetFrameworkVersionFourInstalled();

    /**
     * Null and empty string both count as an unknown framework location.
     */
    private static boolean isFrameworkLocationValid(String dotNetFrameworkLocation) {
        return dotNetFrameworkLocation != null && dotNetFrameworkLocation.length() > 0;
    }

    private boolean registerAssemblyIfNecessary(String location,
                                                String groupName,
                                                File zoneZeroFile)
        throws IOException, TimeoutException {
        String zoneZeroFilePath = zoneZeroFile.getAbsolutePath();
        String subGroupName = getAssemblyName(zoneZeroFile);
        return assemblyAlreadyRegistered(groupName, subGroupName)
               || registerAssembly(location, groupName,
                                   zoneZeroFilePath,
                                   subGroupName);
    }

    /**
     * Strips the last extension, so "My.Assembly.dll" becomes "My.Assembly". A name without a dot
     * makes substring throw, and registerAssembly's catch then returns false.
     */
    private static String getAssemblyName(final File zoneZeroFile) {
        String assemblyName = zoneZeroFile.getName();
        assemblyName = assemblyName.substring(0, assemblyName.lastIndexOf('.'));
        return assemblyName;
    }

    /**
     * Runs caspol at machine level and quietly. It adds a FullTrust code group under groupName
     * whose membership is the assembly's strong name taken from the file, with name and version
     * ignored. The new group is labelled subGroupName.
     */
    private boolean registerAssembly(String location, String groupName,
                                     String zoneZeroFilePath, String subGroupName)
        throws IOException, TimeoutException {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add(new File(location, "caspol.exe").toString());
        cmdList.add("-q");
        cmdList.add("-machine");
        cmdList.add("-addgroup");
        cmdList.add(groupName);
        cmdList.add("-strong");
        cmdList.add("-file");
        cmdList.add(zoneZeroFilePath);
        cmdList.add("-noname");
        cmdList.add("-noversion");
        cmdList.add("FullTrust");
        cmdList.add("-name");
        cmdList.add(subGroupName);
        String cmd = Arrays.toString(cmdList.toArray());
        appLogger.logMsg("running command: " + cmd);
        int status = processExecutor.executeWithTimeout(cmdList.toArray(new String[cmdList.size()]));
        // A zero exit status is recorded so later calls for the same pair skip both caspol and the
        // native lookup.
        if (status == 0) {
            assemblyRegistered(groupName, subGroupName);
        }
        return status == 0;
    }

    private boolean createAssemblyGroupIfNecessary(String location,
                                                   String groupName)
        throws IOException, TimeoutException {
        // The native existence check or caspol runs only when this instance has not already
        // created the group.
        return assemblyGroupAlreadyExists(groupName)
               || createAssemblyGroup(location, groupName);
    }

    /**
     * Uses caspol to add, under the code group labelled 1., a group with an Intranet zone
     * membership condition and the LocalIntranet permission set, labelled groupName. Only on exit
     * status 0 is the name cached and success reported.
     */
    private boolean createAssemblyGroup(String location, String groupName)
        throws IOException, TimeoutException {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add(new File(location, "caspol.exe").toString());
        cmdList.add("-q");
        cmdList.add("-machine");
        cmdList.add("-addgroup");
        cmdList.add("1.");
        cmdList.add("-zone");
        cmdList.add("Intranet");
        cmdList.add("LocalIntranet");
        cmdList.add("-name");
        cmdList.add(groupName);
        String cmd = Arrays.toString(cmdList.toArray());
        appLogger.logMsg("running command: " + cmd);
        int status = processExecutor.executeWithTimeout(cmdList.toArray(new String[cmdList.size()]));
        if (status == 0) {
            assemblyGroupCreated(groupName);
            appLogger.logMsg(groupName + " group created");
        }
        return status == 0;
    }

    /**
     * The local cache is checked first, so a group this instance created is never queried natively
     * again.
     */
    private boolean assemblyGroupAlreadyExists(final String groupName) {
        if (fAddedZones.contains(groupName)) {
            return true;
        }
        appLogger.logMsg("Calling doesMWSecurityZoneExist for " + groupName);
        boolean exists = nativeDotNet.doesMWSecurityZoneExist(groupName);
        appLogger.logMsg("doesMWSecurityZoneExist: " + exists);
        return exists;
    }

    /**
     * Works like assemblyGroupAlreadyExists, but the key is the combined group/subgroup pair, and
     * the native lookup checks the subgroup inside that group.
     */
    private boolean assemblyAlreadyRegistered(final String groupName,
                                              final String subGroupName) {
        if (fAddedParentSubGroupPairs.contains(getAssemblyGroupNamePair(
            groupName, subGroupName))) {
            return true;
        }
        appLogger.logMsg("Calling doesCodeSubGroupExist for " + subGroupName + " in code group " + groupName);
        boolean exists =
            nativeDotNet.doesCodeSubGroupExist(groupName,
                                               subGroupName);
        appLogger.logMsg("doesCodeSubGroupExist: " + exists);
        return exists;
    }

    private void assemblyGroupCreated(final String groupName) {
        fAddedZones.add(groupName);
    }

    private void assemblyRegistered(final String groupName,
                                    final String subGroupName) {
        fAddedParentSubGroupPairs.add(getAssemblyGroupNamePair(
            groupName, subGroupName));
    }

    /**
     * Joins the names with a slash, so "Grp" and "Asm" give the set key "Grp/Asm".
     */
    private static String getAssemblyGroupNamePair(final String groupName,
                                                   final String subGroupName) {
        return groupName + "/" + subGroupName;
    }

    /**
     * Forwards each NativeDotNet call to the matching private static native method of the outer
     * class.
     */
    private static class MyNativeDotNet implements NativeDotNet {
        @Override
        public boolean isDotNetFrameworkVersionTwoInstalled() {
            return DotNetFrameworkImpl.isDotNetFrameworkVersionTwoInstalled();
        }

        @Override
        public String getDotNetFrameworkLocation() {
            return DotNetFrameworkImpl.getDotNetFrameworkLocation();
        }

        @Override
        public boolean doesMWSecurityZoneExist(String groupName) {
            return DotNetFrameworkImpl.doesMWSecurityZoneExist(groupName);
        }

        @Override
        public boolean doesCodeSubGroupExist(String groupName, String subGroupName) {
            return DotNetFrameworkImpl.doesCodeSubGroupExist(groupName, subGroupName);
        }

        @Override
        public boolean isDotNetFrameWorkVersionFourInstalled() {
            return DotNetFrameworkImpl.isDotNetFrameworkVersionFourInstalled();
        }
    }
}
