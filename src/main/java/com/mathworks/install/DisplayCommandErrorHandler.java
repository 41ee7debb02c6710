package com.mathworks.install;

/**
 * Class used to display any errors that occur with command execution
 * on screen to the user
 */
public final class DisplayCommandErrorHandler implements CommandErrorHandler {

    @Override
    public void handleError(String message, InstallFlowControlHandler flowControl) {
        // The error is not rethrown, so the caller carries on once alert returns.
        flowControl.alert(message);
    }
}
