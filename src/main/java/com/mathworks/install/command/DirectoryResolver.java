/*
 * Maps a preview directory to the directory a command should use.
 */
package com.mathworks.install.command;

import java.io.File;

interface DirectoryResolver {
    public File resolveDirectory(File previewDir);
}
