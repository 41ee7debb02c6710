/*
 * Installs and uninstalls .ocx and .dll files through two native routines, asking them to copy
 * into the system directory without registering. processFile and undoProcessFile follow the same
 * path: log the file's absolute path and flag values, call the native routine with a fresh
 * StringBuffer it may fill, then pass the returned status to handleStatus. A status of zero raises
 * an alert carrying the buffer's text through the flow-control handler. getFilenameFilter accepts
 * names ending in .ocx or .dll, matched case-sensitively.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

final class SystemFileInstaller implements FileProcessor {
  /**
   * Flag values handed to the native routines and echoed in the debug log line.
   */
  private static final int DONT_REGISTER = 0;
  private static final int COPY_TO_SYSTEM_DIRECTORY = 1;
  
  private final AppLogger appLogger;
  
  SystemFileInstaller(AppLogger appLogger) {
    this.appLogger = appLogger;
  }
  
  public void processFile(File file, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
    StringBuffer statusMessage = new StringBuffer();
    logMessage("Installing", file);
    
    int status = installSystemFiles(file.getAbsolutePath(), COPY_TO_SYSTEM_DIRECTORY, DONT_REGISTER, 1, statusMessage);
    handleStatus(installFlowControlHandler, statusMessage, status);
  }

  private static void handleStatus(InstallFlowControlHandler installFlowControlHandler, StringBuffer statusMessage, int status) {
    // Only zero triggers an alert; any other status returns silently and the buffer text is
    // dropped.
    if (status == 0) {
      installFlowControlHandler.alert(statusMessage.toString());
    }
  }
  
  private void logMessage(String verb, File file) {
    appLogger.logMsg(verb + " system file: " + file.getAbsolutePath());
    debugMsg(file);
  }
  
  private void debugMsg(File file) {
    StringBuilder sb = new StringBuilder("File: ");
    sb.append(file.getName());
    sb.append(" copy to system directory: ");
    sb.append(Integer.toString(COPY_TO_SYSTEM_DIRECTORY));
    sb.append(" register: ");
    sb.append(Integer.toString(DONT_REGISTER));
    appLogger.debugMsg(sb.toString());
  }
  
  public void undoProcessFile(File file, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
    StringBuffer statusMessage = new StringBuffer();
    logMessage("Uninstalling", file);
    
    int status = uninstallSystemFiles(file.getAbsolutePath(), COPY_TO_SYSTEM_DIRECTORY, DONT_REGISTER, 1, statusMessage);
    handleStatus(installFlowControlHandler, statusMessage, status);
  }
  
  public FilenameFilter getFilenameFilter() {
    IOFileFilter ocx = FileFilterUtils.suffixFileFilter(".ocx");
    IOFileFilter dll = FileFilterUtils.suffixFileFilter(".dll");
    return FileFilterUtils.orFileFilter(ocx, dll);
  }
  
  /**
   * Both natives need their native implementation loaded before first use; otherwise the JVM
   * throws UnsatisfiedLinkError when one is called.
   */
  private static native int installSystemFiles(String filePath, int copyToSystemDirectory, int register, int option, StringBuffer statusMessage);
  
  private static native int uninstallSystemFiles(String filePath, int copyToSystemDirectory, int register, int option, StringBuffer statusMessage);
}
