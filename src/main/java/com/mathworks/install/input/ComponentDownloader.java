/*
 * Downloads component archives from URLs registered by addComponent and saves each one in the
 * per-component location given by DownloadLocationUtility. It checks the byte count and writes an
 * XML file beside the archive. getComponentSource reopens that same target file, so download must
 * run first with the same root, filename and component. open and close do nothing.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;
import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public final class ComponentDownloader implements ComponentSourceProvider {

    private final ComponentURLProvider componentURLProvider;
    private final Downloader downloader;
    private final IO io;
    private final ProxyConfiguration proxyConfiguration;
    private final ComponentSourceFactory componentSourceFactory;

    public ComponentDownloader(ComponentURLProvider componentURLProvider, Downloader downloader, IO io, ProxyConfiguration proxyConfiguration, ComponentSourceFactory componentSourceFactory) {
        this.componentURLProvider = componentURLProvider;
        this.downloader = downloader;
        this.io = io;
        this.proxyConfiguration = proxyConfiguration;
        this.componentSourceFactory = componentSourceFactory;
    }

    @Override
    public void download(File root, String filename, ComponentData component, long size, String xml, IOObserver observer) throws IOException, InterruptedException {
        File zipFile = getTargetFile(root, filename, component);
        URL url = getURL(component);

        long actualSize;
        try {
            // A download failure is logged with its URL and then rethrown unchanged.
            actualSize = downloader.download(proxyConfiguration, url, zipFile, observer);
        } catch (IOException e) {
            io.logDownloadError(url, e.getMessage());
            throw e;
        }

        // Sizes must match exactly. If 1000 bytes are expected and the downloader reports 998, an
        // InvalidFileSizeException is logged and thrown, and no XML is written.
        if (actualSize != size) {
            InvalidFileSizeException e = new InvalidFileSizeException(actualSize, size);
            io.logDownloadError(url, e.getMessage());
            throw e;
        }

        // The XML goes next to the archive with its extension replaced, so "comp.zip" gives
        // "comp.xml"; 0644 is an octal permission literal.
        io.writeStringToFile(xml, getTargetFile(root, FilenameUtils.removeExtension(filename).concat(".xml"), component), 0, 0644);
    }

    private File getTargetFile(File root, String filename, ComponentData component) {
        File componentLocation = DownloadLocationUtility.getLocationForComponentArchives(root, component);
        return new File(componentLocation, filename);
    }

    @Override
    public long getDownloadSize(long compressedSize) {
        // Components here must be fetched, so the full compressed size counts toward the download.
        return compressedSize;
    }

    @Override
    public void addComponent(String line) {
        // Only the first two space-separated fields are used and any further fields are ignored. A
        // line with no space has no split[1] and throws ArrayIndexOutOfBoundsException.
        String[] split = line.split(" ");
        componentURLProvider.add(split[0], split[1]);
    }

    private URL getURL(ComponentData component) throws MalformedURLException {
        // The URL is looked up by component name and version; an unparsable string raises
        // MalformedURLException.
        return new URL(componentURLProvider.getURL(component.getName(), component.getVersion()));
    }

    @Override
    public void open() throws IOException {
    }

    @Override
    public ComponentSource getComponentSource(File root, String filename, ComponentData component) throws IOException {
        return componentSourceFactory.createArchiveComponentSource(FileUtils.openInputStream(getTargetFile(root, filename, component)));
    }

    @Override
    public void close() {
    }
}
