/*
 * Collects product and component data from local download folders and release data files, then
 * builds a DownloaderImpl limited to entitled products. startReadingArchives queues a listing task
 * on the single-threaded executor. That task creates one InstallationInputFile per entry found,
 * queues a parse task for each and records every parse future in currentlyReadingArchives. Parse
 * failures never leave a task; they are stored in corruptedArchives, keyed by file.
 * finishReadingArchives waits on the listing future, then on each parse future, and reports the
 * collected failures once; addReleaseData reuses the same queue and wait.
 */
package com.mathworks.install;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.input.ComponentURLProvider;
import com.mathworks.install.input.InstallationInputFile;
import com.mathworks.install.input.InstallationInputFileFactory;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.InstallerDownloadURLInfo;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.EntitledProduct;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DownloaderBuilderImpl implements DownloaderBuilder {
    /**
     * Initial capacity of the list built by getFilesToReadIn; more entries than this still fit.
     */
    private static final int ZIPFILE_LIST_SIZE= 100;
    private final String[] archStrings;
    private final ProductContainer productContainer;
    /**
     * Failures keyed by the file or directory that caused them. Synchronized because parse tasks
     * write it on the executor thread while finishReadingArchives copies and clears it on the
     * caller's thread.
     */
    private final Map<File, Exception> corruptedArchives= Collections.synchronizedMap(new HashMap<File, Exception>());
    /**
     * Maps each queued parse future to the file it parses, so a failed future can be reported
     * under its file. It is filled from the listing task on the executor thread, and
     * finishReadingArchives reads it only after the listing future has completed.
     */
    private final Map<Future<?>, File> currentlyReadingArchives= new HashMap<Future<?>, File>();
    private final ProductDownloader productDownloader;
    private final Properties properties;
    /**
     * Set by startReadingArchives and never reset; finishReadingArchives throws
     * IllegalStateException while it is false.
     */
    private boolean readingArchives= false;
    private final ExecutorServiceManager executorServiceManager;
    private final InstallationInputFileFactory installationInputFileFactory;
    private final AppLogger appLogger;
    /**
     * Future of the listing task; it stays null until startReadingArchives runs, and
     * isFinishedReadingArchives treats null as not finished.
     */
    private Future<?> archivesListFilesFuture;
    private final ComponentContainer componentContainer;
    private final com.mathworks.instutil.Downloader downloader;
    private final ProxyConfiguration proxyConfiguration;
    private final ArchiveInputStreamExtractor archiveInputStreamExtractor;
    private XMLInstallationFileParser xmlInstallationFileParser;
    private final InstallerDownloadInfoContainer installerDownloadInfoContainer;

    DownloaderBuilderImpl(
            final String[] archStrings,
            final ProductContainer productContainer,
            final ExecutorServiceManager executorServiceManager,
            final InstallationInputFileFactory installationInputFileFactory,
            final AppLogger appLogger,
            final ComponentContainer componentContainer,
            final XMLInstallationFileParser xmlInstallationFileParser,
            final com.mathworks.instutil.Downloader downloader,
            final ProxyConfiguration proxyConfiguration,
            final ArchiveInputStreamExtractor archiveInputStreamExtractor,
            final ProductDownloader productDownloader,
            final Properties properties,
            final InstallerDownloadInfoContainer installerDownloadInfoContainer) {
        this.archStrings= archStrings;
        this.productContainer= productContainer;
        this.executorServiceManager= executorServiceManager;
        this.installationInputFileFactory= installationInputFileFactory;
        this.appLogger= appLogger;
        this.componentContainer= componentContainer;
        this.downloader= downloader;
        this.proxyConfiguration= proxyConfiguration;
        this.archiveInputStreamExtractor= archiveInputStreamExtractor;
        this.productDownloader= productDownloader;
        this.xmlInstallationFileParser= xmlInstallationFileParser;
        this.installerDownloadInfoContainer= installerDownloadInfoContainer;
        this.properties= properties;
    }

    public void startReadingArchives(final File[] zipDirectoryArray) {
        // The flag is set before the task is queued, so a call to finishReadingArchives right
        // after this one passes its check.
        readingArchives= true;

        archivesListFilesFuture= executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                appLogger.logMsg("Starting local product/component search in download directory");
                // Runs on the executor thread, so the parse tasks it queues land behind this task
                // on the same queue and start only after listing has finished.
                startParsingInstallationInputFiles(getFilesToReadIn(zipDirectoryArray));
                return null;
            }
        });
    }

    public void addArchives(final File[] zipFileArray, final Installer installer, final ValidatedFik fik) {
    }

    public String[] getAllInstallerNames() {
        return installerDownloadInfoContainer.getAllInstallerNames();
    }

    public void finishReadingArchives() throws CorruptedArchivesException {
        if (!readingArchives) {
            throw new IllegalStateException("startReadingArchives must be "
                + "called prior to calling finishReadingArchives");
        }

        // Waiting on the listing task first makes sure every parse future is in
        // currentlyReadingArchives before the loop below reads it. On interruption the flag is
        // restored and the method returns without reporting. A failure of the listing task itself
        // is printed and also ends the method without throwing.
        try {
            archivesListFilesFuture.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return;
        }
        // Parse tasks catch every Exception themselves, so an ExecutionException here comes only
        // from a Throwable that is not an Exception. It is recorded under the future's file like
        // any other failure.
        for (Future<?> future : currentlyReadingArchives.keySet()) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                corruptedArchives.put(currentlyReadingArchives.get(future), e);
            }
        }

        if (!corruptedArchives.isEmpty()) {
            // The map is copied before it is cleared, so the exception keeps a snapshot while the
            // shared map is emptied and a later call does not report the same failures again.
            // Example: two bad files give an exception holding two entries and leave an empty map.
            Map<File, Exception> captureCorruptedArchives= new HashMap<File, Exception>();
            captureCorruptedArchives.putAll(corruptedArchives);
            corruptedArchives.clear();
            throw new CorruptedArchivesException(captureCorruptedArchives);
        }
    }

    public boolean isFinishedReadingArchives() {
        // True only when the listing task has completed and every parse future recorded so far is
        // done; before startReadingArchives the null future yields false.
        if (archivesListFilesFuture != null
            && !archivesListFilesFuture.isDone()) {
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

    public void addReleaseData(File dataFile, ComponentURLProvider urlProvider) {
        Collection<InstallationInputFile> releaseData = new ArrayList<InstallationInputFile>();
        // Wraps the single data file with the XML parser and the caller's URL provider, then
        // queues it on the same path as archive files.
        releaseData.add(installationInputFileFactory.createInstallationFileWithXMLFileParser(dataFile, urlProvider, xmlInstallationFileParser));

        startParsingInstallationInputFiles(releaseData);

        // Waits on every queued parse task, not only this one, and throws IllegalStateException
        // unless startReadingArchives was called earlier. Because finishReadingArchives clears
        // corruptedArchives before throwing, failures recorded for earlier archives are dropped
        // along with this one.
        try {
            finishReadingArchives();
        } catch(CorruptedArchivesException e) {
            // Corrupted release data is ignored here
        }
    }

    /**
     * Entries that are not directories are skipped silently. An IOException for one directory is
     * stored under that directory, and the loop moves on to the rest. Example: with one bad and
     * one good directory, the result holds only the good directory's files and corruptedArchives
     * gains one entry.
     */
    private Collection<InstallationInputFile> getFilesToReadIn(final File[] zipDirectoryArray) throws IOException {
        Collection<InstallationInputFile> result = new ArrayList<InstallationInputFile>(ZIPFILE_LIST_SIZE);
        for (File zipDirectory : zipDirectoryArray) {
            if (zipDirectory.isDirectory()) {
                appLogger.logMsg("Reading " + zipDirectory.getPath());

                try {
                    result.addAll(Arrays.asList(installationInputFileFactory.createInstallationFiles(zipDirectory, xmlInstallationFileParser)));
                } catch (IOException e) {
                    corruptedArchives.put(zipDirectory, e);
                }
            }
        }
        return result;
    }

    private void startParsingInstallationInputFiles(Collection<InstallationInputFile> installationInputFiles) {
        for (final InstallationInputFile file : installationInputFiles) {
            // Every failure from parse is caught and stored under the file, so the returned future
            // completes normally and one bad file does not stop the others.
            Callable<Void> parseCallable= new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        file.parse();
                    } catch (XMLParseException e) {
                        corruptedArchives.put(file.getFile(), e);
                    } catch (IOException ioe) {
                        corruptedArchives.put(file.getFile(), ioe);
                    } catch (Exception e) {
                        corruptedArchives.put(file.getFile(), e);
                    }
                    return null;
                }
            };

            // Registering the future lets finishReadingArchives wait on this parse and map a
            // failure back to its file.
            currentlyReadingArchives.put(
                executorServiceManager.submitToSingleThreadedExecutorService(
                                parseCallable), file.getFile());
        }

        // Runs after all parse tasks queued above on the single-threaded executor
        executorServiceManager.submitToSingleThreadedExecutorService(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                appLogger.logMsg("Completed local product/component search");
                return null;
            }
        });
    }

    public Downloader buildDownloader(final InstallerDownloadURLInfo[] installerURLs, EntitledProduct[] entitledProducts) {
        Collection<InstallableProduct> installableProducts = new ArrayList<InstallableProduct>();
        // Products are gathered for all architectures in archStrings and kept only when an
        // entitlement matches.
        for (InstallableProduct installableProduct : productContainer.getInstallableProductsForMultiplePlatforms(archStrings)) {
            addOnlyEntitledProducts(entitledProducts, installableProducts, installableProduct);
        }

        // Installer URLs are matched into the shared container before the DownloaderImpl, which
        // holds that same container, is created.
        installerDownloadInfoContainer.matchURL(installerURLs);
        DownloaderImpl downloaderImpl= new DownloaderImpl(
                archStrings,
                installableProducts.toArray(new InstallableProduct[installableProducts.size()]),
                productContainer,
                appLogger,
                componentContainer,
                downloader,
                proxyConfiguration,
                archiveInputStreamExtractor,
                productDownloader,
                properties,
                installerDownloadInfoContainer);
        // Runs after construction because it works on the sorted available products that the new
        // downloader exposes.
        deselectOlderVersionsOfSelectedProducts(downloaderImpl);
        return downloaderImpl;
    }

    private void addOnlyEntitledProducts(EntitledProduct[] entitledProducts, Collection<InstallableProduct> installableProducts, InstallableProduct installableProduct) {
        // A product is added once for every entitlement that matches, so two matching entitlements
        // add it twice. An entitlement matches when its bit number equals the product number and
        // compareVersionNumbers of the entitled version against the product version gives a result
        // above -1, that is zero or positive. An empty entitlement array adds nothing.
        for (EntitledProduct entitledProduct : entitledProducts) {
            if (entitledProduct.getBitNumber() == installableProduct.getProductData().getProductNumber() &&
                VersionUtils.compareVersionNumbers(entitledProduct.getVersion(), installableProduct.getProductData().getVersion()) > -1
                ) {
                installableProducts.add(installableProduct);
            }
        }
    }

    /**
     * Walks the products in the order getAvailableProducts returns them. The first entry for each
     * product number keeps its selection, and each later entry with the same number is set
     * unselected. Example: entries numbered 7, 7, 9 leave the first 7 and the 9 as they were and
     * deselect the second 7. Nothing is ever selected here.
     */
    private static void deselectOlderVersionsOfSelectedProducts(Downloader downloader) {
        Collection<Integer> alreadySelectedProductNumbers = new HashSet<Integer>();
        for (AvailableProduct availableProduct : downloader.getAvailableProducts()) {
            int productNumber= availableProduct.getProductNumber();
            if (alreadySelectedProductNumbers.contains(productNumber)) {
                availableProduct.setSelected(false);
            } else {
                alreadySelectedProductNumbers.add(productNumber);
            }
        }
    }
}
