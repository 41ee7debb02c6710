/*
 * An IOException whose message names an archive entry that was asked for but not present.
 */
package com.mathworks.install.archive;

import java.io.IOException;

public final class MissingEntryException extends IOException {
    public MissingEntryException(final String entry) {
        super("Missing entry: " + entry);
    }
}
