package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Command to process (eg. register/unregister) some files.
 *
 */
final class ProcessFilesCommand implements Command {
    
    /**
     * Cloned in the constructor, so later changes to the caller's array do not change which files
     * are processed.
     */
    private final String[]            fileNamesToProcess;
    private final FileProcessor       fileProcessor;
    private final DirectoryResolver   directoryResolver;

    /**
     * Constructor for ProcessFilesCommand. 
     * <p>
     * Note that fileNamesToProcess is "String... fileNamesToProcess" which means one can pass a 
     * comma-delimited list of strings to this constructor, or an array of strings. If no file
     * names are given, all files accepted by the processor's filename filter are processed.
     * 
     * @param fileProcessor    The tool used to process the given files
     * @param installRootName  The name used to resolve the directory holding the files
     * @param fileNamesToProcess   The files that require processing
     */
    ProcessFilesCommand(final FileProcessor fileProcessor, final String installRootName, final String... fileNamesToProcess) {
        this(new InstallationRootDirectoryResolver(installRootName), fileProcessor, fileNamesToProcess);
    }
    
    ProcessFilesCommand(final DirectoryResolver directoryResolver, final FileProcessor fileProcessor, final String...fileNamesToProcess) {
        this.directoryResolver = directoryResolver;
        this.fileProcessor = fileProcessor;
        this.fileNamesToProcess = fileNamesToProcess.clone();
    }

    public final void execute(final String arch, final File destination, final InstallFlowControlHandler ui)
        throws IOException, InterruptedException {
        
        final Collection<File> files = new ArrayList<File>();

        // The list is built before user.dir changes, and the directory resolver sees only the
        // destination.
        buildFileList(files, destination, fileNamesToProcess);
        // user.dir points at destination/bin/arch while files are processed. Example: destination
        // C:\Apps\X with arch win64 gives C:\Apps\X\bin\win64.
        final String previousDir = changeCurrentDirectoryToBinArch(arch, destination);
        try {
            // Processing stops at the first exception. The finally block still restores user.dir.
            for (final File fileToProcess : files) {
                fileProcessor.processFile(fileToProcess, destination, ui);
            }
        } finally {
            // Restore the working directory found on entry.
            restoreCurrentDirectory(previousDir);
        }
    }
    


    /**
     * Undo rebuilds the same list and visits it in the same order, not in reverse.
     */
    public void undo(final String arch, final File destination, final InstallFlowControlHandler ui) throws IOException, InterruptedException {
        final Collection<File> files = new ArrayList<File>();

        buildFileList(files, destination, fileNamesToProcess);
        final String previousDir = changeCurrentDirectoryToBinArch(arch, destination);
        try {
            for (final File file : files) {
                fileProcessor.undoProcessFile(file, destination, ui);
            }
        } finally {
            // Restore the working directory found on entry.
            restoreCurrentDirectory(previousDir);
        }

    }

    private static void restoreCurrentDirectory(final String previousDir) {
        System.setProperty("user.dir", previousDir);
    }

    private static String changeCurrentDirectoryToBinArch(final String arch, final File destination) {
        final String previousDir = System.getProperty("user.dir");
        System.setProperty("user.dir", destination + File.separator + "bin" + File.separator + arch);
        return previousDir;
    }

    private void buildFileList(final Collection<File> result, final File destination, final String... fileNamesToProcess) {
        
        final File fileRoot = directoryResolver.resolveDirectory(destination);
        
        // Given names are joined to the resolved root without checking that they exist.
        if (fileNamesToProcess.length > 0) {
            for (final String fileToProcess : fileNamesToProcess) {
                result.add(new File(fileRoot, fileToProcess));
            }
        } else {
            // With no names, the processor's filter decides which files qualify. listFiles returns
            // null when the root is not a readable directory, and then nothing is processed.
            final File[] files = fileRoot.listFiles(fileProcessor.getFilenameFilter());
            if (files != null) {
                result.addAll(Arrays.asList(files));
            }
        }
    }
}
