/*
 * Carries each archive file that failed to read, paired with the exception it raised. The message
 * lists the files, and the getter hands out a read-only view of the map.
 */
package com.mathworks.install;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public final class CorruptedArchivesException extends Exception {
    private final Map<File, Exception> corruptedArchives;

    CorruptedArchivesException(final Map<File, Exception> corruptedArchives) {
        super("Corrupted archives: " + corruptedArchives.keySet());
        // unmodifiableMap wraps the map rather than copying it, so later changes to the caller's
        // map still show through.
        this.corruptedArchives = Collections.unmodifiableMap(corruptedArchives);
    }

    public Map<File, Exception> getCorruptedArchives() {
        return corruptedArchives;
    }
}
