/*
 * Installs and uninstalls a batch of components in a destination folder and keeps the record of
 * which files each component owns. For an install, each component runs with the caller's observers
 * plus a private recording observer. After an IOException, a component is retried if the flow
 * handler agrees, and the observers are reset first. Once every component has finished, the
 * recorder writes each component's XML and collected file list into the shared
 * InstalledProductData. For an uninstall, the component's file list is read back from that same
 * InstalledProductData. Each listed file is deleted and reported to the observers, and then the
 * component's record is dropped.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.install.status.InstallStatusObserverAdapter;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.ParentFolderOperation;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for that handles all component installation.
 */
final class ComponentInstallerImpl implements ComponentInstaller {

    private final InstalledProductData fileList;
    private final IO ioUtil;
    private final AppLogger logger;
    /**
     * Progress units reported to observers for each file deleted during uninstall, injected under
     * the name uninstallStatusFactor.
     */
    private final long statusFactor;

    @Inject
    ComponentInstallerImpl(@Named("uninstallStatusFactor") Long statusFactor, InstalledProductData fileList,
                           IO ioUtil, AppLogger logger) {
        this.statusFactor = statusFactor;
        this.fileList = fileList;
        this.ioUtil = ioUtil;
        this.logger = logger;
    }

    @Override
    public void installComponents(File destinationFolder, File sourceFolder,
                                  InstallableComponent[] components, InstallFlowControlHandler flowHandler,
                                  InstallStatusObserver... observers)
            throws IOException, InterruptedException {

        // The recorder receives the same install events as the caller's observers, so it can
        // collect each component's files; the destination folder is used to shorten the recorded
        // paths.
        MyInstallStatusObserver myInstallStatusObserver = new MyInstallStatusObserver(destinationFolder, ioUtil);

        Collection<InstallStatusObserver> myObservers = new ArrayList<>();
        myObservers.addAll(Arrays.asList(observers));
        // Copying into a new list lets the recorder join the observers without changing the
        // caller's varargs array.
        myObservers.add(myInstallStatusObserver);

        for (InstallableComponent currentComponent : components) {
            installComponent(currentComponent, destinationFolder, sourceFolder, flowHandler, myObservers.toArray(new InstallStatusObserver[myObservers.size()]));
        }

        // Reached only if every component installed; an exception from any component leaves the
        // loop early, and then nothing from this batch is written to the file list.
        myInstallStatusObserver.writeToFileList(components, fileList);
    }

    @Override
    public void uninstallComponents(File destinationFolder, InstallableComponent[] components,
                                    InstallFlowControlHandler flowHandler,
                                    InstallStatusObserver... observers)
            throws InterruptedException, IOException {

        for (InstallableComponent currentComponent : components) {
            // This name-and-version key is used for observer notification, for the file lookup and
            // for removing the record.
            String fileListComponentName = currentComponent.getComponentData().getComponentNameAndVersion();
            for (InstallStatusObserver currentObserver : observers) {
                currentObserver.removeComponent(fileListComponentName);
            }
            // The paths come from the stored record for this component in this destination, as
            // returned by getNonSharedFiles.
            for (String currentFileName : fileList.getNonSharedFiles(currentComponent.getComponentData().getComponentNameAndVersion(),
                    destinationFolder.getAbsolutePath())
                    ) {
                // Runs before each delete, so the flow handler can stop the uninstall between
                // files; if it throws, this component's record stays, because its removal comes
                // after the loop.
                flowHandler.checkTaskState();

                File deletedFile = new File(currentFileName);

                ioUtil.deleteFile(deletedFile);
                for (InstallStatusObserver currentObserver : observers) {
                    currentObserver.removeFile(deletedFile);
                    // Progress grows by statusFactor per deleted file, e.g. 3 files at factor 10
                    // add 30 units, the same weighting ComponentSizeAggregator uses for removed
                    // files.
                    currentObserver.updateUnits(statusFactor);
                }
            }
            // The record is dropped only after all of its listed files have been handled.
            fileList.removeComponent(fileListComponentName, destinationFolder.getAbsolutePath());
        }
    }

    /**
     * A retry is a recursive call, and this code sets no limit: each time shouldRetry returns
     * true, the observers are reset and install runs again. confirm is reached only after a
     * successful attempt, and the return after the recursive call keeps a retried success from
     * being confirmed twice.
     */
    private void installComponent(InstallableComponent component,
                                  File destinationFolder, File sourceFolder,
                                  InstallFlowControlHandler flowHandler,
                                  InstallStatusObserver... observers)
            throws InterruptedException, IOException {
        try {
            component.install(destinationFolder, sourceFolder, flowHandler, observers);
        }
        catch (IOException e) {
            // The retry prompt names the component, the exception message and the log path, so the
            // user can decide whether to retry.
            if (flowHandler.shouldRetry(InstallResourceKeys.EXTRACT_TITLE.getString(),
                    InstallResourceKeys.INSTALL_RETRY_MESSAGE.getString(component.getComponentData().getName(), e.getMessage(), logger.getPath()),
                    e)) {
                for (InstallStatusObserver currentObserver: observers) {
                    // Reset runs before the repeat attempt, so progress from the failed attempt is
                    // dropped first.
                    currentObserver.reset();
                }
                installComponent(component, destinationFolder, sourceFolder, flowHandler, observers);
                return;
            } else {
                // A declined retry rethrows the exception, which aborts the whole batch in
                // installComponents before anything is written to the file list.
                throw e;
            }
        }
        for (InstallStatusObserver currentObserver : observers) {
            currentObserver.confirm();
        }
    }

    /**
     * Maps each component name to the paths of its added files, with their parent folders inside
     * the destination, in the order they were first seen.
     */
    private static class MyInstallStatusObserver extends InstallStatusObserverAdapter {
        private final Map<String, Set<String>> fileListByComponentMap = new HashMap<String, Set<String>>();
        /**
         * addFile writes into this set, so addComponent must have been called for the current
         * component before any of its files arrive.
         */
        private Set<String> currentComponentFiles;
        private final File destinationFolder;
        private final FolderUtils folderUtils;

        MyInstallStatusObserver(File destinationFolder, FolderUtils folderUtils) {
            this.destinationFolder = destinationFolder;
            this.folderUtils = folderUtils;
        }

        @Override
        public void addComponent(String componentName) {
            // A second addComponent with the same name replaces the earlier set in the map.
            currentComponentFiles = new LinkedHashSet<String>();
            fileListByComponentMap.put(componentName, currentComponentFiles);
        }

        @Override
        public void addFile(File file) {

            final List<String> folderList = new ArrayList<String>();

            ParentFolderOperation folderOperation = new ParentFolderOperation() {
                @Override
                public void execute(File file) {
                    folderList.add(trimOffMatlabRootToConserveMemory(file));
                }
            };

            folderUtils.recursivelyOperateOnFileAndParents(file, destinationFolder, folderOperation);

            // Entries are added in reverse of the order the folder operation reported them.
            // Because the set keeps only the first occurrence, a folder shared by several files is
            // listed once, at the point it was first added.
            for (int i = folderList.size() - 1; i >= 0; i--) {
                currentComponentFiles.add(folderList.get(i));
            }

            String fileString = trimOffMatlabRootToConserveMemory(file);

            // The file itself is added after its folders.
            currentComponentFiles.add(fileString);
        }

        /**
         * Paths under the destination become relative, e.g. destination /opt/app and file
         * /opt/app/bin/x give bin/x. The destination itself and any path outside it stay absolute,
         * since the prefix includes a trailing separator.
         */
        private String trimOffMatlabRootToConserveMemory(File file) {
            String filePath = file.getAbsolutePath();
            String matlabRoot = destinationFolder.getAbsolutePath() + File.separator;
            String trimmedPath;

            if (filePath.startsWith(matlabRoot)) {
                trimmedPath = filePath.substring(matlabRoot.length(), filePath.length());
            } else {
                trimmedPath = filePath;
            }
            return trimmedPath;
        }

        /**
         * The map is searched with getName, but the record is stored under
         * getComponentNameAndVersion. A component whose name never reached addComponent is
         * skipped, and no record is written for it.
         */
        public void writeToFileList(final InstallableComponent[] components,
                                    final InstalledProductData fileList)
                throws IOException {

            for (InstallableComponent component : components) {
                String componentName = component.getComponentData().getName();
                if (fileListByComponentMap.containsKey(componentName)) {
                    String fullName = component.getComponentData().getComponentNameAndVersion();
                    fileList.installComponentFileData(fullName, destinationFolder.getAbsolutePath(), component.getXML());
                    // The order is reversed so that files come before the folders that hold them,
                    // e.g. [bin, bin/x] is stored as [bin/x, bin].
                    fileList.installFileListData(reverseOrder(fileListByComponentMap.get(componentName)),
                            fullName, destinationFolder.getAbsolutePath());
                }
            }
        }

        /**
         * The entries are copied into a list, reversed, and copied into a new LinkedHashSet to
         * keep the new order; the input set is left unchanged.
         */
        private static Set<String> reverseOrder(final Set<String> files) {

            List<String> fileList = new ArrayList<String>();

            for (String file : files) {
                fileList.add(file);
            }

            Set<String> reversedFiles = new LinkedHashSet<String>();

            Collections.reverse(fileList);

            for (String file : fileList) {
                reversedFiles.add(file);
            }
            return reversedFiles;
        }
    }
}
