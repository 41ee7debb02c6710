/*
 * A checked exception with no message, signalling a refused FIK; only code in this package can
 * construct it.
 */
package com.mathworks.install;

public final class InvalidFikException extends Exception {
    InvalidFikException() {
    }
}
