/*
 * Bridges byte-count IO progress to install status observers. Each byte update is forwarded as
 * units to every observer, and the method then returns whatever the flow-control handler's
 * task-state check answers. An InterruptedException from that check propagates to the caller.
 */
package com.mathworks.install.status;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IOObserver;

/**
 * Passes the bytes moved by a file operation on to the install observers as units.
 */
public final class IOObserverAdapter implements IOObserver {
    private final InstallFlowControlHandler flowControlHandler;
    private final InstallStatusObserver[] observers;

    public IOObserverAdapter(InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers) {
        this.flowControlHandler = flowControlHandler;
        // The varargs array is cloned, so later changes to the caller's array do not alter which
        // observers are notified.
        this.observers = observers.clone();
    }

    @Override
    public boolean updateBytes(long numberOfBytes) throws InterruptedException {
        // Observers are told about the bytes before the task state is checked, so the units are
        // counted even when the check then stops the work.
        for (InstallStatusObserver observer : observers) {
            observer.updateUnits(numberOfBytes);
        }
        return flowControlHandler.checkTaskState();
    }
}
