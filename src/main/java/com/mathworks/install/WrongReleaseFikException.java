/*
 * A checked exception with no message, whose constructor only this package can call.
 */
package com.mathworks.install;

public final class WrongReleaseFikException extends Exception {
    WrongReleaseFikException() {
    }
}
