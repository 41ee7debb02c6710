/*
 * Declares a callback that receives an error message together with the install's flow-control
 * handler.
 */
package com.mathworks.install;

public interface CommandErrorHandler {
    void handleError(String message, InstallFlowControlHandler flowControl);
}
