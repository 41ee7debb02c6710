package com.mathworks.install;

/**
 * Callbacks through which installer steps report messages and failures, ask whether to retry, and
 * poll checkTaskState, which can throw InterruptedException to stop the work.
 */
public interface InstallFlowControlHandler {

    boolean shouldRetry(String title, String retryMessage, Throwable exception);

    boolean checkTaskState() throws InterruptedException;

    void alert(String message);

    void exception(Throwable exception);

    void alert(String title, String textMessage);

    void alert(Exception exception);

    void logMsg(String message);

    void exitImmediately(Throwable exception) throws InterruptedException;
}
