/* Stand-in for the maker's instutil library: sets POSIX file modes through java.nio instead of a native helper. */
package com.mathworks.instutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class FilePermissionsUtil implements FilePermissions {
    // Owner rwx, group rwx, others rwx, from the high bit (0400) down.
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE
    };

    public FilePermissionsUtil() {
    }

    public FilePermissionsUtil(String nativeLibraryFolder) {
        // The folder of the maker's native helper is not needed: java.nio does the work.
    }

    @Override
    public void setFilePermissions(String path, int mode) throws IOException {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < BITS.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(BITS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
        } catch (UnsupportedOperationException e) {
            // No POSIX attributes on this file system.
        }
    }
}
