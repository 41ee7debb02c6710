/* Stand-in for the maker's instutil library: the download service's answer for an installer archive. */
package com.mathworks.instutil;

import java.net.URL;

public class InstallerDownloadURLInfo {
    private final String installerName;
    private final URL url;

    public InstallerDownloadURLInfo(String installerName, URL url) {
        this.installerName = installerName;
        this.url = url;
    }

    public String getInstallerName() {
        return installerName;
    }

    public URL getUrl() {
        return url;
    }
}
