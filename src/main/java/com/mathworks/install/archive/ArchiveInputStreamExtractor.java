/*
 * Declares how an archive read from a stream is unpacked into a destination folder. The work runs
 * under a flow-control handler, reports to any number of status observers, and may be interrupted.
 */
package com.mathworks.install.archive;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ArchiveInputStreamExtractor {
    void extract(InputStream archiveInput, File destination, InstallFlowControlHandler controlHandler,
                 InstallStatusObserver... statusObservers) throws IOException, InterruptedException;
}
