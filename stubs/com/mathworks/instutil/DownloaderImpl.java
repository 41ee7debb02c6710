/* Stand-in for the maker's instutil library: downloads a URL to a file through java.net, reporting progress. */
package com.mathworks.instutil;

import com.mathworks.webproxy.ProxyConfiguration;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

public class DownloaderImpl implements Downloader {
    public DownloaderImpl() {
    }

    @Override
    public long download(ProxyConfiguration proxyConfiguration, URL source, File destination,
                         IOObserver... observers) throws InterruptedException, IOException {
        Proxy proxy = proxyConfiguration == null ? null : proxyConfiguration.findProxyForURL(source);
        URLConnection connection = source.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + source);
            }
        }
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        long total = 0;
        try (InputStream in = connection.getInputStream();
             OutputStream out = Files.newOutputStream(destination.toPath())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                for (IOObserver observer : observers) {
                    if (!observer.updateBytes(n)) {
                        throw new InterruptedException("Download of " + source + " was stopped");
                    }
                }
            }
        }
        return total;
    }
}
