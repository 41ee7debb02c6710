/*
 * Holds installer download data parsed from an XML definition and pairs it with download URLs.
 * readInDefinition unmarshals the XML through JAXB and keeps the archive list of the first
 * product. matchURL then builds Archive objects for the names that have a URL, and the size
 * methods add up over those. Calls must follow that order, because archiveCollection stays null
 * until matchURL runs.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.generated.ArchiveType;
import com.mathworks.install.generated.DownloadDataType;
import com.mathworks.install.generated.ObjectFactory;
import com.mathworks.instutil.InstallerDownloadURLInfo;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

final class InstallerDownloadInfoContainerImpl implements InstallerDownloadInfoContainer {

    /**
     * Property key naming the folder recorded in a properties file; that folder is compared
     * against the target root.
     */
    private static final String ROOT = "root";

    private Collection<ArchiveType> archiveTypeCollection;
    private Collection<Archive> archiveCollection;
    private Platform platform;

    @Inject
    public InstallerDownloadInfoContainerImpl(Platform platform) {
        this.platform = platform;
    }

    @Override
    public void readInDefinition(InputStream inputStream) throws JAXBException {
        // The cast assumes the root element wraps DownloadDataType.
        @SuppressWarnings("unchecked")
        JAXBElement<DownloadDataType> baseElement = (JAXBElement<DownloadDataType>) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(inputStream);
        //load archives into memory
        if (baseElement.getValue() != null &&
                baseElement.getValue().getProductData() != null &&
                baseElement.getValue().getProductData().getProduct() != null &&
                baseElement.getValue().getProductData().getProduct().iterator().next().getArchive() != null) {
            // Only the first product's archives are kept; if any step in the chain above is null,
            // the field keeps its earlier value.
            archiveTypeCollection = baseElement.getValue().getProductData().getProduct().iterator().next().getArchive();
        }
    }

    @Override
    public long getBytesRequired(File matlabRoot, String[] platformsToDownload) {
        // Counts each missing archive as its download size plus its extracted size. Example: an
        // absent archive of 100 bytes that unpacks to 300 adds 400, while one whose file exists
        // under matlabRoot adds nothing. A platform listed twice is counted twice.
        long bytesRequired = 0L;
        for (String platform : platformsToDownload) {
            for (Archive archive : archiveCollection) {
                if (archive.getPlatform().equals(platform)) {
                    //only add if it does not exist
                    File archiveFile = new File(matlabRoot, archive.getName());
                    if (!archiveFile.exists()) {
                        //dependent on extraction size and download size
                        bytesRequired += archive.getSize() + archive.getUncompressedSize();
                    }
                }
            }
        }
        return bytesRequired;
    }

    @Override
    public long getDownloadSize(File matlabRoot, String[] platformsToDownload) {
        // Uses the same matching as getBytesRequired but counts only the compressed size, so the
        // 100-to-300 archive adds 100.
        long downloadSize = 0L;
        for (String platform : platformsToDownload) {
            for (Archive archive : archiveCollection) {
                if (archive.getPlatform().equals(platform)) {
                    //only add if it does not exist
                    File archiveFile = new File(matlabRoot, archive.getName());
                    if (!archiveFile.exists()) {
                        downloadSize += archive.getSize();
                    }
                }
            }
        }
        return downloadSize;
    }

    @Override
    public Collection<Archive> getArchiveCollection() {
        return archiveCollection;
    }

    @Override
    public void matchURL(InstallerDownloadURLInfo[] installerDownloadURLInfo) {
        // Rebuilt on every call, so earlier matches are dropped.
        archiveCollection = new ArrayList<>(6);
        for (InstallerDownloadURLInfo urlInfo : installerDownloadURLInfo) {
            //pair each archive whose name matches the installer name with its URL
            for (ArchiveType archiveType : archiveTypeCollection) {
                // Names must match exactly. An archive type matched by two URL entries is added
                // twice, and one with no entry is left out.
                if (archiveType.getName().equals(urlInfo.getInstallerName())) {
                    archiveCollection.add(new Archive(archiveType, urlInfo.getUrl()));
                }
            }
        }
    }

    @Override
    public boolean checkIfInstallingOverSelfOnWindows(Properties propertiesFile, File matlabRoot, String machType) throws IOException {
        // Short-circuits, so no file is touched off Windows. Otherwise the result is true only
        // when the recorded root is the same file as matlabRoot and the architecture matches
        // machType, ignoring case.
        return platform.isWindows()
                && Files.isSameFile(new File(propertiesFile.getProperty(ROOT)).toPath(), matlabRoot.toPath())
                && platform.getArchString().equalsIgnoreCase(machType);
    }

    @Override
    public String[] getAllInstallerNames() {
        // Lists every archive name in the definition, whether or not a URL was matched to it.
        Collection<String> installerNames = new ArrayList<>();
        for (ArchiveType archiveType : archiveTypeCollection) {
            installerNames.add(archiveType.getName());
        }
        return installerNames.toArray(new String[installerNames.size()]);
    }
}
