/*
 * Builds installers from products found in archives and installation input files.
 * startReadingArchives queues work on a single-threaded executor: a start log entry, then a task
 * that lists the input files and queues one parse per file, then a completion log entry. Because
 * one thread runs these in order, the completion entry comes after every parse.
 * finishReadingArchives waits for the listing task and then for each parse, and throws any
 * collected failures as one CorruptedArchivesException. buildInstaller keeps the products that fit
 * the configuration and a key validated through the native decipherFIK, then leaves one product
 * selected per product number.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentURLProvider;
import com.mathworks.install.input.InstallationInputFile;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class InstallerBuilderImpl implements InstallerBuilder {
    /**
     * Loaded in this order; System.mapLibraryName turns each name into a file name for the
     * platform, such as libinstutil.so or instutil.dll.
     */
    private static final String[] CORE_NATIVE_LIBS = {"instutil", "mwinstall"};
    /**
     * Size of the code array handed to decipherFIK.
     */
    private static final int NR_CODES = 250;
    private static final int ZIPFILE_LIST_SIZE = 100;
    private final String arch;
    private final ProductContainer productContainer;
    private final InstallerFactory installerFactory;
    private final InstalledProductData fileList;
    /**
     * Synchronized because parse tasks write to it from the executor thread while
     * finishReadingArchives reads and clears it on the caller's thread. It is keyed by file, so a
     * second failure for the same file replaces the first.
     */
    private final Map<File, Exception> corruptedArchives = Collections.synchronizedMap(new HashMap<File, Exception>());
    /**
     * Maps each parse task's future to the file it parses, so that an ExecutionException can be
     * charged to the right file.
     */
    private final Map<Future<?>, File> currentlyReadingArchives = new HashMap<>();
    private final ExecutorServiceManager executorServiceManager;
    private final InstallationInputFileFactory installationInputFileFactory;
    private final AppLogger appLogger;
    private final InstallConfiguration installConfiguration;
    private Future<?> archivesListFilesFuture;
    /**
     * Set by startReadingArchives and never reset; finishReadingArchives refuses to run until it
     * is true.
     */
    private boolean readingArchives = false;

    InstallerBuilderImpl(String arch,
                         ProductContainer productContainer,
                         InstallerFactory installerFactory,
                         InstalledProductData fileList,
                         ExecutorServiceManager executorServiceManager,
                         InstallationInputFileFactory installationInputFileFactory,
                         AppLogger appLogger,
                         InstallConfiguration installConfiguration) {

        this.arch = arch;
        this.productContainer = productContainer;
        this.installerFactory = installerFactory;
        this.fileList = fileList;
        this.executorServiceManager = executorServiceManager;
        this.installationInputFileFactory = installationInputFileFactory;
        this.appLogger = appLogger;
        this.installConfiguration = installConfiguration;
    }

    @Override
    public void loadNativeLibrary(final String installerPath) throws JNIException {
        for (String lib : CORE_NATIVE_LIBS) {
            loadNativeLib(installerPath, lib);
        }
    }

    private static void loadNativeLib(String installerPath, String lib) throws JNIException {
        // System.load needs an absolute path, so the mapped library name is joined onto
        // installerPath.
        String mappedLibName = System.mapLibraryName(lib);
        String libPath = new File(installerPath, mappedLibName).getAbsolutePath();
        try {
            System.load(libPath);
        } catch (Throwable throwable) {
            throw new JNIException(throwable);
        }
    }

    @Override
    public synchronized void startReadingArchives(final File[] archivePaths) {
        readingArchives = true;
        executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                appLogger.logMsg("Starting local product/component search");
                return null;
            }
        });
        // Kept so finishReadingArchives can wait for the listing to finish before it walks the
        // per-file futures that the listing task registers.
        archivesListFilesFuture = executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                startParsingInstallationInputFiles(getFilesToReadIn(archivePaths));
                return null;
            }
        });
    }

    /**
     * Runs on the executor thread when called from the listing task, or on the caller's thread
     * when called from addReleaseData. Either way each file gets its own future, and the
     * completion log entry is queued behind all of them.
     */
    private void startParsingInstallationInputFiles(final Collection<InstallationInputFile> archivesList) {
        for (final InstallationInputFile file : archivesList) {
            Future<?> future = executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // A parse failure is recorded against its file instead of being thrown, so
                        // one bad file does not stop the others and its future still completes
                        // normally.
                        file.parse();
                    } catch (XMLParseException e) {
                        corruptedArchives.put(file.getFile(), e);
                    } catch (IOException e) {
                        corruptedArchives.put(file.getFile(), e);
                    } catch (Exception e) {
                        corruptedArchives.put(file.getFile(), e);
                    }
                    return null;
                }
            });
            currentlyReadingArchives.put(future, file.getFile());
        }
        executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                appLogger.logMsg("Completed local product/component search");
                return null;
            }
        });
    }

    @Override
    public synchronized void finishReadingArchives() throws CorruptedArchivesException {
        if (!readingArchives) {
            throw new IllegalStateException("startReadingArchives must be called prior to calling "
                    + "finishReadingArchives");
        }
        try {
            // Waiting here first makes sure every parse future is in currentlyReadingArchives
            // before the loop below reads the map.
            archivesListFilesFuture.get();
        } catch (InterruptedException e) {
            // On interrupt the interrupt flag is restored and the method returns without reporting
            // any corrupted archives.
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException e) {
            // A failure of the listing task itself is only printed; no corruption exception is
            // thrown for it.
            e.printStackTrace();
            return;
        }
        for (Future<?> future : currentlyReadingArchives.keySet()) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // Parse tasks catch Exception themselves, so only an Error that escapes a parse
                // task lands here.
                corruptedArchives.put(currentlyReadingArchives.get(future), e);
            }
        }
        if (!corruptedArchives.isEmpty()) {
            // Copies and then clears, so the exception carries its own map and the next finish
            // call starts with no stale entries. Example: two bad files give a two-entry map in
            // the exception and leave corruptedArchives empty.
            Map<File, Exception> archives = new HashMap<>();
            archives.putAll(corruptedArchives);
            corruptedArchives.clear();
            throw new CorruptedArchivesException(archives);
        }
    }

    @Override
    public synchronized boolean isFinishedReadingArchives() {
        if (archivesListFilesFuture != null && !archivesListFilesFuture.isDone()) {
            return false;
        }
        if (archivesListFilesFuture == null) {
            return false;
        }
        for (Future<?> future : currentlyReadingArchives.keySet()) {
            if (!future.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Installer buildInstaller(ValidatedFik fikValues) {
        // Filtering by configuration and key happens here, so the factory only ever sees supported
        // products.
        Collection<InstallableProduct> filteredInstallableProds = new ArrayList<>();
        for (InstallableProduct product : productContainer.getInstallableProducts(arch)) {
            if (product.isSupported(installConfiguration, fikValues)) {
                filteredInstallableProds.add(product);
            }
        }
        Installer installer = installerFactory.createInstaller(arch,
                filteredInstallableProds.toArray(new InstallableProduct[filteredInstallableProds.size()]));
        deselectOlderVersionsOfSelectedProducts(installer);
        return installer;
    }

    @Override
    public ValidatedFik validateFik(String fik) throws InvalidFikException, WrongReleaseFikException {
        FikData fikData = new FikData();
        // Filled during decoding; the array is then checked against the rule for code 126 and
        // stored in the ValidatedFik.
        int[] codes = new int[NR_CODES];
        // A key is valid only when it is non-null, decipherFIK returns 0 and the code rule holds.
        // A null key skips the native call and is treated as invalid.
        if (fik != null && decipherFIK(fik, fikData, codes) == 0 && checkIncompatibleProductsOnFIK(codes)) {
            // A valid key whose passcode version is below the resource value belongs to an older
            // release. Example: version 3 against a required 4 throws WrongReleaseFikException,
            // while 4 or higher passes.
            if (fikData.getPasscodever() < Integer.parseInt(InstutilResourceKeys.PASSCODE.getString())) {
                throw new WrongReleaseFikException();
            }
            return new ValidatedFikImpl(fik, fikData.isDemo(), fikData.isNetwork(), codes);
        } else {
            throw new InvalidFikException();
        }
    }

    // Product code 126 may only appear on a FIK together with empty (0) entries
    private boolean checkIncompatibleProductsOnFIK(final int[] codes) {
        // The first pass looks for any 126; only if one is found does the second pass reject any
        // other non-zero code. Example: {126, 0, 0} passes, {126, 42} fails, and {42, 7} passes
        // because it holds no 126.
        boolean containsAllDisabledProduct = false;
        for (int code : codes) {
            if (code == 126) {
                containsAllDisabledProduct = true;
                break;
            }
        }
        if (containsAllDisabledProduct) {
            for (int code : codes) {
                if (code != 126 && code != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addReleaseData(File archive, ComponentURLProvider releaseDataURLProvider) {
        Collection<InstallationInputFile> toAdd = new ArrayList<>();
        toAdd.add(installationInputFileFactory.createInstallationFile(archive, releaseDataURLProvider));
        startParsingInstallationInputFiles(toAdd);
        try {
            finishReadingArchives();
        } catch (CorruptedArchivesException ignored) {
            // no-op
        }
    }

    private void addNewProductsToInstaller(Installer installer, ValidatedFik fikValues,
                                           InstallableProduct... oldInstallables) {
        // The snapshot was taken before the archives were read; contains relies on
        // InstallableProduct equality to tell new products from old ones.
        Collection<InstallableProduct> oldInstallableCollection = Arrays.asList(oldInstallables);
        boolean addedNewProducts = false;
        for (InstallableProduct product : productContainer.getInstallableProducts(arch)) {

            if (!oldInstallableCollection.contains(product) && product.isSupported(installConfiguration, fikValues)) {
                installer.addProduct(product.getProductData());
                addedNewProducts = true;
            }
        }
        if (addedNewProducts) {
            deselectOlderVersionsOfSelectedProducts(installer);
        }
    }

    /**
     * Walks the available products in the installer's order. The first product with a given
     * product number is left as it is, and each later product with that number is deselected.
     * Example: numbers 7, 9, 7 leave the third product unselected.
     */
    private static void deselectOlderVersionsOfSelectedProducts(Installer installer) {
        Collection<Integer> productsSelected = new HashSet<>();
        for (AvailableProduct product : installer.getAvailableProducts()) {
            int productNumber = product.getProductNumber();
            if (productsSelected.contains(productNumber)) {
                product.setSelected(false);
            } else {
                productsSelected.add(productNumber);
            }
        }
    }

    @Override
    public void addArchives(final File[] archivePaths, Installer installerToAddArchivesTo, ValidatedFik fikValues) {
        // Taken before reading, so that afterwards only the products the new archives add are
        // passed to the installer.
        InstallableProduct[] oldInstallableProducts = productContainer.getInstallableProducts(arch);
        // Blocks until all archives are parsed; corrupt archives are ignored.
        startReadingArchives(archivePaths);
        try {
            finishReadingArchives();
        } catch (CorruptedArchivesException ignored) {
            // no-op
        }
        addNewProductsToInstaller(installerToAddArchivesTo, fikValues, oldInstallableProducts);
    }

    @Override
    public Installer buildInstallerForUninstaller(File matlabLocation) throws InvalidInstallationFolderException {
        Collection<InstallableProduct> filteredInstallableProds = new ArrayList<>();
        for (InstallableProduct product : productContainer.getInstallableProducts(arch)) {
            // Uninstalling involves no key, so only the configuration is checked.
            if (product.isSupported(installConfiguration)) {
                filteredInstallableProds.add(product);
            }
        }
        Installer installer = installerFactory.createUnInstaller(arch,
                filteredInstallableProds.toArray(new InstallableProduct[filteredInstallableProds.size()]));
        // An installer with no available products means there is nothing to remove, so it is
        // rejected with a localized message.
        if (installer.getAvailableProducts().length == 0) {
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.ERROR_UNINSTALL_NOPRODUCTS_MESSAGE.getString());
        }
        return installer;
    }

    @Override
    public void loadFileListData(File matlabRootFile) throws IOException, ExecutionException, XMLParseException,
            InterruptedException {
        fileList.loadAllData(matlabRootFile);
    }

    private Collection<InstallationInputFile> getFilesToReadIn(File[] archivePaths) throws IOException {
        // One archive path can yield several input files. A path that cannot be read is recorded
        // as corrupted and skipped, so the rest are still returned.
        Collection<InstallationInputFile> totalArchiveList = new ArrayList<>(ZIPFILE_LIST_SIZE);
        for (File archivePath : archivePaths) {
            appLogger.logMsg("Reading " + archivePath.getPath());
            try {
                totalArchiveList.addAll(Arrays.asList(installationInputFileFactory.createInstallationFiles(archivePath)));
            } catch (IOException e) {
                corruptedArchives.put(archivePath, e);
            }
        }
        return totalArchiveList;
    }

    /**
     * A return value of 0 marks success; fikData and codes are read only after that.
     */
    private static native int decipherFIK(String userFik, FikData fikData, int[] errs);

    /**
     * Holds the demo, network and passcode-version values that are read after decipherFIK
     * succeeds.
     */
    private static class FikData {
        private boolean network;
        private boolean demo;
        private int passcodeVersion;

        public int getPasscodever() {
            return passcodeVersion;
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setPasscodever(int passcodeVersion) {
            this.passcodeVersion = passcodeVersion;
        }

        public boolean isDemo() {
            return demo;
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setDemo(boolean demo) {
            this.demo = demo;
        }

        public boolean isNetwork() {
            return network;
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setNetwork(boolean network) {
            this.network = network;
        }
    }
}
