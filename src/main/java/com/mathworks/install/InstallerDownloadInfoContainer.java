/*
 * Declares the holder of the installer download data. It reads a definition from a stream with
 * JAXB, reports byte totals for a root folder and a set of platforms, lists the archives and
 * installer names, matches download URL info, and checks whether a Windows install would overwrite
 * itself.
 */
package com.mathworks.install;

import com.mathworks.instutil.InstallerDownloadURLInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

import javax.xml.bind.JAXBException;

public interface InstallerDownloadInfoContainer {
    void readInDefinition(InputStream inputStream) throws JAXBException;

    long getBytesRequired(File matlabRoot, String[] platformsToDownload);

    long getDownloadSize(File matlabRoot, String[] platformsToDownload);

    Collection<Archive> getArchiveCollection();

    void matchURL(InstallerDownloadURLInfo[] installerDownloadURLInfo);

    boolean checkIfInstallingOverSelfOnWindows(Properties propertiesFile, File matlabRoot, String machType) throws IOException;

    String[] getAllInstallerNames();
}
