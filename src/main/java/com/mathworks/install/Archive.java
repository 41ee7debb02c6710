package com.mathworks.install;

import com.mathworks.install.generated.ArchiveType;

import java.net.URL;

/**
 * An installer archive named in the installer download data, paired with the URL it is downloaded from.
 */
public final class Archive {
    private final ArchiveType archiveType;
    private final URL archiveDownloadUrl;

    Archive(final ArchiveType archiveType, final URL archiveDownloadUrl) {
        this.archiveType = archiveType;
        this.archiveDownloadUrl = archiveDownloadUrl;
    }

    public URL getArchiveDownloadUrl() {
        return archiveDownloadUrl;
    }

    public String getName() {
        return archiveType.getName();
    }

    public String getPlatform() {
        return archiveType.getPlatform();
    }

    public long getSize() {
        return archiveType.getSize();
    }

    public long getUncompressedSize() {
        return archiveType.getUncompressedSize();
    }
}
