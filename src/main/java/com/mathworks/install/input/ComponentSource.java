/*
 * Declares a content source that unpacks into a destination folder under a flow-control handler
 * and reports to any status observers.
 */
package com.mathworks.install.input;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.status.InstallStatusObserver;

import java.io.File;
import java.io.IOException;

public interface ComponentSource {
    void extract(File destination, InstallFlowControlHandler flowControlHandler,
                 InstallStatusObserver... installStatusObservers) throws IOException, InterruptedException;
}
