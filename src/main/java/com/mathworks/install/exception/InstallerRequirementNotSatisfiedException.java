/*
 * A checked exception whose message describes an installer requirement that was not met.
 */
package com.mathworks.install.exception;

public class InstallerRequirementNotSatisfiedException extends Exception {
    public InstallerRequirementNotSatisfiedException(final String message) {
        super(message);
    }
}
