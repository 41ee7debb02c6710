/*
 * Builds a Downloader from installer download infos and entitled products, and reports the
 * installer names.
 */
package com.mathworks.install;

import com.mathworks.instutil.InstallerDownloadURLInfo;
import com.mathworks.internal.dws.client.EntitledProduct;

public interface DownloaderBuilder extends SoftwareManagerBuilder {

    Downloader buildDownloader(InstallerDownloadURLInfo[] installerDownloadURLInfos, EntitledProduct[] entitledProducts);

    String[] getAllInstallerNames();
}
