/* Stand-in for the maker's instutil library: appends timestamped lines to a log file in the temp folder. */
package com.mathworks.instutil.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class AppLoggerImpl implements AppLogger {
    private final File logFile;
    private PrintWriter writer;

    public AppLoggerImpl() {
        logFile = new File(System.getProperty("java.io.tmpdir"),
                "mathworks_install_" + System.getProperty("user.name") + ".log");
    }

    @Override
    public void logMsg(String message) {
        write("", message);
    }

    @Override
    public void debugMsg(String message) {
        write(" DEBUG", message);
    }

    private synchronized void write(String marker, String message) {
        try {
            if (writer == null) {
                writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(logFile, true), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("Cannot write log " + logFile + ": " + e.getMessage());
            return;
        }
        writer.println("(" + LocalDateTime.now() + ")" + marker + " " + message);
        writer.flush();
    }

    @Override
    public String getPath() {
        return logFile.getAbsolutePath();
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
