/*
 * Registers a DLL as an automation server through native methods on execute and unregisters it on
 * undo. Both paths resolve the DLL directory against the install root given at run time and log
 * the attempt. Any exception from the native call is logged and swallowed. After registering, a
 * native result of 0 makes execute show an alert built from resource strings.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class OLERegisterCommand implements Command {

    private final String dllName;
    private final String relPathToDllDir;
    private final String matlabVersion;
    private final AppLogger appLogger;

    OLERegisterCommand(final String dllName, final String relPathToDllDir, final String matlabVersion, final AppLogger appLogger) {
        this.dllName = dllName;
        this.relPathToDllDir = relPathToDllDir;
        this.matlabVersion = matlabVersion;
        this.appLogger = appLogger;
    }

    public void execute(final String arch, final File installRoot, final InstallFlowControlHandler ui) throws IOException, InterruptedException {
        // relPathToDllDir is joined to the install root; for example, root C:\Apps with
        // "bin\win64" gives C:\Apps\bin\win64 on Windows.
        final String fullPathToDllDir = (new File(installRoot, relPathToDllDir)).getAbsolutePath();
        final int result = registerAutomationServer(dllName, fullPathToDllDir, matlabVersion);

        // Only a result of 0 raises the alert, and the wrapper also returns 0 when the native call
        // throws, so an exception leads to the alert as well.
        if (result == 0) {
            final String message = InstallResourceKeys.MATLAB_OLE_MESSAGE.getString();
            final String title = InstallResourceKeys.MATLAB_OLE_TITLE.getString();
            ui.alert(title, message);
        }
    }

    public void undo(final String arch, final File installRoot, final InstallFlowControlHandler ui) throws IOException, InterruptedException {
        final String fullPathToDllDir = (new File(installRoot, relPathToDllDir)).getAbsolutePath();
        // The unregister result is discarded, so undo never shows anything to the user.
        unregisterAutomationServer(dllName, fullPathToDllDir, matlabVersion);
    }

    private int registerAutomationServer(final String dllName, final String dllPath,
                                         final String matlabVersion) {
        appLogger.logMsg("Registering " + dllName + " as an automation server.");
        // Starts at 0, so a thrown Exception leaves 0 as the value returned to the caller.
        int result = 0;
        try {
            result = nativeRegisterAutomationServer(dllName, dllPath, matlabVersion);
        } catch (final Exception e) {
            appLogger.logMsg("Exception registering automation server: " + e.getMessage());
        }
        return result;
    }

    private int unregisterAutomationServer(final String dllName, final String dllPath,
                                           final String matlabVersion) {
        appLogger.logMsg("Unregistering " + dllName + " as an automation server.");
        int result = 0;
        try {
            result = nativeUnRegisterAutomationServer(dllName, dllPath, matlabVersion);
        } catch (final Exception e) {
            appLogger.logMsg("Exception unregistering automation server: " + e.getMessage());
        }
        return result;
    }


    /**
     * These methods are implemented in native code. If no loaded library provides them, the call
     * throws UnsatisfiedLinkError, which is an Error and not an Exception, so the catch blocks
     * above do not handle it.
     */
    private native int nativeRegisterAutomationServer(final String dllName, final String dllPath, final String matlabVersion);

    private native int nativeUnRegisterAutomationServer(final String dllName, final String dllPath, final String matlabVersion);

}
