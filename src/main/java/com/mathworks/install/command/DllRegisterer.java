/*
 * Registers COM .dll and .ocx files with regsvr32.exe from the system directory, and unregisters
 * them on undo by adding /u. Both directions build one argument list and run it through
 * ProcessExecutor with a timeout. The run uses a path list that is built again on each run by
 * resolving the configured paths against previewDir. On a timeout the flow-control handler may ask
 * for a retry, which runs the same command with a longer timeout. Execution failures and
 * interrupts are also passed to the handler.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.filefilter.FileFilterUtils;

final class DllRegisterer implements FileProcessor {
    static final long REGISTER_TIMEOUT = 60000; // 60-second timeout
    static final long REGISTER_RETRY_INCREMENT = 5000; // 5 seconds

    private final ProcessExecutor processExecutor;
    private ExecutorService executorService;
    private final SystemDirectoryProvider systemDirectoryProvider;
    private final AppLogger appLogger;
    /**
     * These are the installation-relative paths that are resolved against previewDir on each run.
     * The constructor copies the list, so later changes to the caller's list have no effect.
     */
    private final List<String> paths;
    private static final String REGSVR32_EXE = "regsvr32.exe";

    DllRegisterer(ProcessExecutor processExecutor,
                  ExecutorService executorService,
                  SystemDirectoryProvider systemDirectoryProvider,
                  AppLogger appLogger,
                  List<String> paths) {
        this.processExecutor = processExecutor;
        this.executorService = executorService;
        this.systemDirectoryProvider = systemDirectoryProvider;
        this.appLogger = appLogger;
        this.paths = new ArrayList<String>(paths);
    }

    public void processFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        appLogger.logMsg("Registering " + currentFile.getName());
        registerDll(currentFile, previewDir, flowControlHandler);
    }

    /**
     * Builds the argument order regsvr32 path, /s, the extra arguments, then the quoted file. For
     * example, unregistering foo.dll gives [<system dir>\regsvr32.exe, /s, /u, "<abs
     * path>\foo.dll"].
     */
    private void registerDll(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler, String... extraArgs) throws IOException, InterruptedException {
        List<String> regDllCommand = new ArrayList<String>();
        // buildRegisterDllCommand populates 1st 2 arguments to run , and then extra args come and then currentfile
        buildRegisterDllCommand(regDllCommand);
        regDllCommand.addAll(Arrays.asList(extraArgs));
        // The path is wrapped in double quotes so that a path containing spaces stays one argument
        // to regsvr32.
        regDllCommand.add('"' + currentFile.getAbsolutePath() + '"');
        executeRegisterDllCommand(regDllCommand, previewDir, REGISTER_TIMEOUT, flowControlHandler);
    }

    public void undoProcessFile(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        unregisterDll(currentFile, previewDir, flowControlHandler);
    }

    private void unregisterDll(File currentFile, File previewDir, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        appLogger.logMsg("UnRegistering " + currentFile.getName());
        // In regsvr32, /u means unregister. Everything else about the command is the same as for
        // registering.
        registerDll(currentFile, previewDir, flowControlHandler, "/u");
    }

    /**
     * Only files whose names end in .ocx or .dll are handed to this processor. The suffix match is
     * case-sensitive.
     */
    public FilenameFilter getFilenameFilter() {
        return FileFilterUtils.orFileFilter(
            FileFilterUtils.suffixFileFilter(".ocx"),
            FileFilterUtils.suffixFileFilter(".dll")
        );
    }

    private void buildRegisterDllCommand(Collection<String> regDllCommand) {
        regDllCommand.add(new File(systemDirectoryProvider.getSystemDirectory(), REGSVR32_EXE)
                              .getAbsolutePath());
        regDllCommand.add("/s");
    }

    private void executeRegisterDllCommand(final Collection<String> regDllCommand, final File previewDir, long timeout, InstallFlowControlHandler flowControlHandler) throws IOException, InterruptedException {
        try {
            String commandLine = Arrays.toString(regDllCommand.toArray());
            appLogger.logMsg("Running " + commandLine);
            List<String> pathlist = new ArrayList<String>();
            // Each configured path is resolved against the current previewDir, so the same
            // instance gives different absolute paths for different preview directories.
            ListIterator<String> iter = paths.listIterator();
            while (iter.hasNext()) {
                String dirpath = iter.next();
                DirectoryResolver dirPathResolver = new InstallationRootDirectoryResolver(dirpath);
                pathlist.add(dirPathResolver.resolveDirectory(previewDir).getAbsolutePath());
            }
            int status = processExecutor.runtimeExecWithTimeout(pathlist,
                                                                regDllCommand.toArray(new String[regDllCommand.size()]),
                                                                timeout,
                                                                executorService);

            // A non-zero exit status is only logged. Processing goes on as if the call had
            // succeeded.
            if (status != 0) {
                appLogger.logMsg("Error running " + commandLine + "status = " + status);
            }
            appLogger.logMsg("Completed running " + commandLine);
        } catch (TimeoutException e) {
            // If the handler asks for a retry, this method calls itself with the timeout raised by
            // REGISTER_RETRY_INCREMENT. The timeout goes 60000, 65000, 70000 and so on, until a
            // run finishes or shouldRetry returns false. If no retry is asked for, the timeout is
            // dropped without an error.
            if (flowControlHandler.shouldRetry(
                InstallResourceKeys.DLL_REGISTRATION_TIMEOUT_TITLE.getString(),
                InstallResourceKeys.DLL_REGISTRATION_TIMEOUT_MESSAGE.getString(e.getMessage()),
                e)) {

                executeRegisterDllCommand(regDllCommand, previewDir, timeout + REGISTER_RETRY_INCREMENT, flowControlHandler);
            }
        } catch (ExecutionException e) {
            // A failure inside the launched process is handed to the handler instead of being
            // thrown.
            flowControlHandler.exception(e);
        } catch (InterruptedException e) {
            // If checkTaskState throws InterruptedException, the original interruption e is
            // rethrown. Otherwise exitImmediately is called with e.
            try {
                flowControlHandler.checkTaskState();
                flowControlHandler.exitImmediately(e);
            } catch (InterruptedException alsoIgnore) {
                throw e;
            }
        }
    }

}
