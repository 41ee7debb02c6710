/*
 * Builds InstallationInputFile objects by deciding what each file is. A downloaded archive gets a
 * DWSInstallationInputFile wired to a ComponentDownloader. Files on disk are sorted by name into
 * product archives, contents files, other XML files or no-op entries. Directory scanning descends
 * only into top-level subfolders the ContentOptimizer accepts and walks those recursively. Every
 * object created shares the component source factory and optimizer injected here.
 */
package com.mathworks.install.input;

import com.google.inject.Inject;
import com.mathworks.install.ContentOptimizer;
import com.mathworks.install.InstallerDownloadInfoContainer;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.IO;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FilenameUtils;

final class InstallationInputFileFactoryImpl implements InstallationInputFileFactory {

    private final ArchiveFactory archiveFactory;
    private final XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceFactory componentSourceFactory;
    /**
     * downloader, io and proxyConfiguration are used only to build the ComponentDownloader for
     * downloaded archives.
     */
    private final Downloader downloader;
    private final IO io;
    private final ProxyConfiguration proxyConfiguration;
    private final ContentOptimizer contentOptimizer;
    private final InstallerDownloadInfoContainer installerDownloadInfoContainer;
    private final ProductArchiveFactory productArchiveFactory;

    @Inject
    InstallationInputFileFactoryImpl(ArchiveFactory archiveFactory,
                                     XMLInstallationFileParser xmlInstallationFileParser,
                                     ComponentSourceFactory componentSourceFactory,
                                     Downloader downloader,
                                     IO io,
                                     ProxyConfiguration proxyConfiguration,
                                     ContentOptimizer contentOptimizer,
                                     InstallerDownloadInfoContainer installerDownloadInfoContainer,
                                     ProductArchiveFactory productArchiveFactory) {
        this.archiveFactory = archiveFactory;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceFactory = componentSourceFactory;
        this.downloader = downloader;
        this.io = io;
        this.proxyConfiguration = proxyConfiguration;
        this.contentOptimizer = contentOptimizer;
        this.installerDownloadInfoContainer = installerDownloadInfoContainer;
        this.productArchiveFactory = productArchiveFactory;
    }

    @Override
    public InstallationInputFile createInstallationFile(File file, ComponentURLProvider componentURLProvider) {
        return createInstallationFileWithXMLFileParser(file, componentURLProvider, xmlInstallationFileParser);
    }

    @Override
    public InstallationInputFile[] createInstallationFiles(File baseDirectory) throws IOException {
        return createInstallationFiles(baseDirectory, xmlInstallationFileParser);
    }

    @Override
    public InstallationInputFile createInstallationFileWithXMLFileParser(File file,
                                    ComponentURLProvider componentURLProvider,
                                    XMLInstallationFileParser xmlInstallationFileParser) {
        // Each call gets its own ComponentDownloader around the given URL provider, but all of
        // them share the optimizer and the download info container.
        return new DWSInstallationInputFile(file, archiveFactory, xmlInstallationFileParser,
                new ComponentDownloader(componentURLProvider, downloader, io, proxyConfiguration, componentSourceFactory),
                contentOptimizer,
                    installerDownloadInfoContainer);
    }

    @Override
    public InstallationInputFile[] createInstallationFiles(File baseDirectory,
                        final XMLInstallationFileParser xmlInstallationFileParser) throws IOException {
        // The anonymous visitor also appends to this list, which is why it is an effectively final
        // local.
        final Collection<InstallationInputFile> installationFiles = new ArrayList<>();
        if (baseDirectory.isDirectory()) {
            // Only the immediate children are examined here; deeper levels are reached only
            // through walkFileTree.
            for (File file : baseDirectory.listFiles()) {
                // A directory the optimizer rejects falls to the else branch and is sorted by its
                // own name. It becomes a no-op entry unless that name ends in .zip or .xml.
                if (file.isDirectory() && contentOptimizer.accept(file.getName())) {
                    // visitFile is called for files and not for directories, so every file at any
                    // depth below an accepted folder is sorted, and the directories themselves add
                    // nothing.
                    Files.walkFileTree(file.toPath(), new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                            // This call resolves to the private overload because its second
                            // argument is a parser, not a ComponentURLProvider.
                            installationFiles.add(createInstallationFile(file.toFile(), xmlInstallationFileParser));
                            return FileVisitResult.CONTINUE;
                        }
                    });
                } else {
                    installationFiles.add(createInstallationFile(file, xmlInstallationFileParser));
                }
            }
        } else {
            // When the base is a plain file, the result is a one-element array.
            installationFiles.add(createInstallationFile(baseDirectory, xmlInstallationFileParser));
        }

        return installationFiles.toArray(new InstallationInputFile[installationFiles.size()]);
    }

    /**
     * The checks run in a fixed order: hidden name, .zip, mwcontents*.xml, other .xml, and
     * otherwise no-op. So ".x.xml" becomes a no-op because the hidden check wins,
     * "mwcontents_a.xml" becomes a ContentsXMLFile, and "a.xml" becomes a
     * ProductOrComponentXMLFile.
     */
    private InstallationInputFile createInstallationFile(File file, final XMLInstallationFileParser xmlInstallationFileParser) {
        String fileName = file.getName();
        if (isHiddenFile(fileName)) {
            return new NoOpInstallationInputFile(file);
        }
        if (isProductArchive(file)) {
            // The bound ProductArchiveFactory decides which archive reader the zip gets.
            return productArchiveFactory.createProductArchive(file, archiveFactory, xmlInstallationFileParser, componentSourceFactory);
        }
        if (isContentsFile(file)) {
            return new ContentsXMLFile(file, xmlInstallationFileParser, componentSourceFactory);
        }
        if (isXMLFile(fileName)) {
            return new ProductOrComponentXMLFile(file, xmlInstallationFileParser, componentSourceFactory);
        }
        return new NoOpInstallationInputFile(file);
    }

    private static boolean isHiddenFile(String fileName) {
        return fileName.startsWith(".");
    }

    private static boolean isContentsFile(File file) {
        String fileName = file.getName();
        return fileName.startsWith("mwcontents") && isXMLFile(fileName);
    }

    private static boolean isXMLFile(String fileName) {
        // FilenameUtils.isExtension compares case-sensitively, so "A.XML" is not treated as XML.
        return FilenameUtils.isExtension(fileName, "xml");
    }

    private static boolean isProductArchive(File file) {
        return FilenameUtils.isExtension(file.getName(), "zip");
    }
}
