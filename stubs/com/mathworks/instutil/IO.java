/* Stand-in for the maker's instutil library: the file operations the installer uses. */
package com.mathworks.instutil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import org.apache.commons.io.filefilter.IOFileFilter;

public interface IO extends FolderUtils {
    void copyDirectory(File source, File destination) throws IOException;

    void copyFile(File source, File destination, IOObserver... observers) throws IOException;

    void cpFileAsRoot(String source, String destination) throws IOException;

    void createFileFromStream(InputStream in, File destination, long lastModified, int permissions,
                              IOObserver... observers) throws IOException, InterruptedException;

    void createParentIfNecessary(File file) throws IOException;

    void createSymLink(String target, String link) throws IOException;

    void deleteDirectory(File directory) throws IOException;

    boolean deleteFile(File file);

    boolean isDirectory(File file);

    boolean isFile(File file);

    File[] listFiles(File directory, FilenameFilter filter);

    void logDownloadError(URL url, String message);

    void mkdirAsRoot(String path);

    String readFileToString(File file) throws IOException;

    Collection<File> recursiveListFiles(File directory, IOFileFilter fileFilter, IOFileFilter directoryFilter);

    void recursivelyDeleteFileAndParents(File file, File root) throws IOException;

    void writeStringToFile(String contents, File file, long lastModified, int permissions, IOObserver... observers)
            throws IOException, InterruptedException;
}
