/*
 * Rebuilds the shared documentation files under a help directory by running three sub-commands:
 * search index, landing page and docset file. Each run populates a doc set item list from the doc
 * root for one destination. If the list is empty, every sub-command's handleNoProducts runs;
 * otherwise handleProductsFound gets the list. As an install command it uses destination/help, the
 * INSTALL destination and fullLandingPage false. main and the static buildSharedDocFiles methods
 * instead build an IO from the bin/arch directory and pass true. undo repeats the same rebuild
 * rather than reversing it.
 */
package com.mathworks.install.command.doc;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.command.Command;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BuildSharedDocCommand implements Command {
    private final List<SharedDocSubCommand> subCommands;
    private final DocSetItemList docSetItemList;
    private final DocDestination destination;

    public BuildSharedDocCommand(IO io) {
        this(io, DocDestination.INSTALL, false);
    }

    /**
     * fullLandingPage reaches GenerateDocSetCommand as writeEmptyFile: when true and no products
     * are found, an empty docset.xml is written instead of being deleted.
     */
    private BuildSharedDocCommand(IO io, DocDestination destination, boolean fullLandingPage) {
        this.docSetItemList = new InstallerDocSetItemList(io);
        this.destination = destination;
        // The sub-commands run in this array's order for every execute.
        this.subCommands = Arrays.asList(getSubCommands(io, destination, fullLandingPage));
    }

    private static SharedDocSubCommand[] getSubCommands(IO io, DocDestination destination, boolean fullLandingPage) {
        return new SharedDocSubCommand[] { new SearchIndexCommand(io), new DocLandingPageCommand(io, destination), new GenerateDocSetCommand(io, fullLandingPage) };
    }

    public void execute(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
        execute(getDocRoot(destination));
    }

    public void undo(String commandName, File destination, InstallFlowControlHandler installFlowControlHandler) throws IOException, InterruptedException {
        execute(commandName, destination, installFlowControlHandler);
    }

    private void execute(File docRoot) throws IOException, InterruptedException {
        // populate must run before isEmpty, and it runs again on every execute because the list
        // object is kept in a field.
        this.docSetItemList.populate(docRoot, this.destination);
        if (this.docSetItemList.isEmpty()) {
            for (SharedDocSubCommand subCommand : this.subCommands)
                subCommand.handleNoProducts(docRoot);
        } else {
            for (SharedDocSubCommand subCommand : this.subCommands)
                subCommand.handleProductsFound(docRoot, this.docSetItemList);
        }
    }

    private static File getDocRoot(File destination) {
        return new File(destination, "help");
    }

    /**
     * Expects at least one argument: args[0] is the root, and the optional args[1] is the root
     * used for the native bin directory, defaulting to args[0].
     */
    public static void main(String[] args) throws IOException, JNIException, InterruptedException {
        if (args.length > 1) {
            buildSharedDocFiles(args[0], args[1]);
        } else {
            buildSharedDocFiles(args[0], args[0]);
        }
    }

    public static void buildSharedDocFiles(String matlabRootDir, String matlabJavaRootDir) throws IOException, InterruptedException, JNIException {
        buildSharedDocFiles(matlabRootDir, matlabJavaRootDir, DocDestination.INSTALL);
    }

    public static void buildSharedDocFiles(String matlabRootDir, DocDestination destination) throws IOException, InterruptedException, JNIException {
        buildSharedDocFiles(matlabRootDir, matlabRootDir, destination);
    }

    /**
     * Both paths are trimmed; if root/help is not a directory, the method returns without doing
     * anything.
     */
    private static void buildSharedDocFiles(String matlabRootDir, String matlabJavaRootDir, DocDestination destination) throws IOException, InterruptedException, JNIException {
        matlabRootDir = matlabRootDir.trim();
        IO io = createIoForBat(new File(matlabJavaRootDir.trim()));
        File docRoot = new File(matlabRootDir, "help");
        if (io.isDirectory(docRoot))
            (new BuildSharedDocCommand(io, destination, true)).execute(docRoot);
    }

    /**
     * Matches case-insensitively by upper-casing with the English locale, so "web" gives WEB. Any
     * failure, including a null opt, prints the valid names and falls back to INSTALL.
     */
    public static DocDestination resolveDestination(String opt) {
        try {
            return DocDestination.valueOf(opt.toUpperCase(Locale.ENGLISH));
        } catch (Exception badDestinationValue) {
            System.out.println("Invalid destination: [" + opt + "].  Valid options are:");
            for (DocDestination destination : DocDestination.values())
                System.out.println("\t" + destination.toString());
            System.out.println("Using INSTALL destination.");
            return DocDestination.INSTALL;
        }
    }

    /**
     * The permissions helper is built from root/bin/<arch>, where arch comes from
     * MachineInfo.getArch().
     */
    private static IO createIoForBat(File matlabRoot) throws JNIException {
        File binDir = new File(matlabRoot, "bin");
        String arch = MachineInfo.getArch();
        File archDir = new File(binDir, arch);
        return new FileIO(new FilePermissionsUtil(archDir.toString()));
    }
}
