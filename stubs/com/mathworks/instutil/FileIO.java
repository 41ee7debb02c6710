/* Stand-in for the maker's instutil library: file operations done with java.io/java.nio and commons-io. */
package com.mathworks.instutil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class FileIO implements IO {
    private static final int CHUNK = 8192;

    private final FilePermissions filePermissions;

    public FileIO(FilePermissions filePermissions) {
        this(filePermissions, new DefaultSecurityOverrideImpl());
    }

    public FileIO(FilePermissions filePermissions, SecurityOverride securityOverride) {
        this.filePermissions = filePermissions;
    }

    @Override
    public void copyDirectory(File source, File destination) throws IOException {
        FileUtils.copyDirectory(source, destination);
    }

    @Override
    public void copyFile(File source, File destination, IOObserver... observers) throws IOException {
        try (InputStream in = Files.newInputStream(source.toPath())) {
            createFileFromStream(in, destination, source.lastModified(), 0, observers);
        } catch (InterruptedException e) {
            throw new InterruptedIOException(e.getMessage());
        }
        try {
            Files.setPosixFilePermissions(destination.toPath(), Files.getPosixFilePermissions(source.toPath()));
        } catch (UnsupportedOperationException e) {
            destination.setExecutable(source.canExecute());
        }
    }

    @Override
    public void cpFileAsRoot(String source, String destination) throws IOException {
        Path target = Paths.get(destination);
        createParentIfNecessary(target.toFile());
        Files.copy(Paths.get(source), target, StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void createFileFromStream(InputStream in, File destination, long lastModified, int permissions,
                                     IOObserver... observers) throws IOException, InterruptedException {
        createParentIfNecessary(destination);
        try (OutputStream out = Files.newOutputStream(destination.toPath())) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                for (IOObserver observer : observers) {
                    if (!observer.updateBytes(n)) {
                        throw new InterruptedException("Writing " + destination + " was stopped");
                    }
                }
            }
        }
        if (lastModified > 0) {
            destination.setLastModified(lastModified);
        }
        if (permissions > 0) {
            filePermissions.setFilePermissions(destination.getAbsolutePath(), permissions);
        }
    }

    @Override
    public void createParentIfNecessary(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
    }

    @Override
    public void createSymLink(String target, String link) throws IOException {
        Path linkPath = Paths.get(link);
        createParentIfNecessary(linkPath.toFile());
        Files.deleteIfExists(linkPath);
        Files.createSymbolicLink(linkPath, Paths.get(target));
    }

    @Override
    public void deleteDirectory(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }

    @Override
    public boolean deleteFile(File file) {
        return file.delete();
    }

    @Override
    public boolean isDirectory(File file) {
        return file.isDirectory();
    }

    @Override
    public boolean isFile(File file) {
        return file.isFile();
    }

    @Override
    public File[] listFiles(File directory, FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    @Override
    public void logDownloadError(URL url, String message) {
        System.err.println("Download error: " + url + ": " + message);
    }

    @Override
    public void mkdirAsRoot(String path) {
        new File(path).mkdirs();
    }

    @Override
    public String readFileToString(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Override
    public Collection<File> recursiveListFiles(File directory, IOFileFilter fileFilter, IOFileFilter directoryFilter) {
        if (!directory.isDirectory()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(FileUtils.listFiles(directory, fileFilter, directoryFilter));
    }

    @Override
    public void recursivelyDeleteFileAndParents(File file, File root) throws IOException {
        String[] held = file.list();
        if (held != null && held.length > 0) {
            return;
        }
        Files.deleteIfExists(file.toPath());
        File stop = root.getAbsoluteFile();
        File parent = file.getAbsoluteFile().getParentFile();
        while (parent != null && !parent.equals(stop)) {
            String[] children = parent.list();
            if (children == null || children.length > 0 || !parent.delete()) {
                return;
            }
            parent = parent.getParentFile();
        }
    }

    @Override
    public void recursivelyOperateOnFileAndParents(File file, File root, ParentFolderOperation operation) {
        File stop = root.getAbsoluteFile();
        File current = file.getAbsoluteFile();
        while (current != null && !current.equals(stop)) {
            operation.execute(current);
            current = current.getParentFile();
        }
    }

    @Override
    public void writeStringToFile(String contents, File file, long lastModified, int permissions,
                                  IOObserver... observers) throws IOException, InterruptedException {
        byte[] bytes = contents.getBytes(StandardCharsets.UTF_8);
        createFileFromStream(new ByteArrayInputStream(bytes), file, lastModified, permissions, observers);
    }
}
