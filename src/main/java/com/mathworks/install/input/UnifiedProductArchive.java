/*
 * Reads a product archive that holds contents files for several platforms. parse opens the archive
 * and selects each entry whose name contains "mwcontents_" and ends in "_common.xml" or in the
 * platform suffix. It parses each selected entry, adds its component files and manifests to the
 * inherited lists and reads its definitions, then closes the archive. Entry names requested later
 * are resolved by suffix against the archive's entries.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.archive.ArchiveFactory;
import com.mathworks.install.archive.MissingEntryException;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class UnifiedProductArchive extends AbstractProductArchive {

    private final String COMMON_ENTRY = "_common.xml";
    private final String PLATFORM_ENTRY;
    private final String MW_CONTENTS = "mwcontents_";

    UnifiedProductArchive(File file, ArchiveFactory archiveFactory, XMLInstallationFileParser xmlFileParser,
                          ComponentSourceFactory componentSourceFactory, Platform platform) {
        super(file, xmlFileParser, componentSourceFactory, archiveFactory);

        // For example, an arch string "<arch>" gives "_<arch>.xml".
        PLATFORM_ENTRY = new StringBuilder("_").append(platform.getArchString()).append(".xml").toString();
    }

    @Override
    protected InputStream getInputStream(String entrySuffix) throws IOException {
        return archive.getInputStream(getAdjustedEntryName(entrySuffix));
    }

    @Override
    protected InputStreamProvider getInputStreamProvider(String entry) {
        return new ArchiveInputStreamProvider(archive, getAdjustedEntryName(entry));
    }

    /**
     * Scans all entries and keeps the last one that ends with the suffix; if none matches, the
     * suffix itself is returned. For example, "a.xml" resolves to "x/a.xml" when that is the only
     * match.
     */
    private String getAdjustedEntryName(String entrySuffix){
        String entryName = entrySuffix;
        for (String entry : archive.getEntries()) {
            if (entry.endsWith(entrySuffix)) {
                entryName = entry;
            }
        }
        return entryName;
    }

    @Override
    public final void parse() throws IOException, XMLParseException {
        open();
        InputStream in = null;
        try {
            for (String contentsEntry : getContentsEntries()) {
                // Closes the previous entry's stream before opening the next one; closeQuietly
                // accepts the initial null.
                IOUtils.closeQuietly(in);
                in = getInputStream(contentsEntry);
                Contents contents = xmlInstallationFileParser.parseContents(in);
                componentFiles.addAll(Arrays.asList(contents.getComponentFiles()));
                manifests.addAll(Arrays.asList(contents.getManifests()));
                readInDefinitions(contents.getDefinitions());
            }
        } catch (MissingEntryException e) {
            // A missing entry ends parsing without an error.
        } finally {
            IOUtils.closeQuietly(in);
            // close runs even when parsing fails, after the last stream has been closed.
            close();
        }
    }

    private List<String> getContentsEntries() {
        List<String> contentsEntries = new ArrayList<>();
        for (String entry : archive.getEntries()) {
            // Entries come back in archive order with common and platform files mixed, so
            // definitions are read in that order.
            if (entry.contains(MW_CONTENTS) && entry.endsWith(COMMON_ENTRY)) {
                contentsEntries.add(entry);
            } else if (entry.contains(MW_CONTENTS) && entry.endsWith(PLATFORM_ENTRY)) {
                contentsEntries.add(entry);
            }
        }
        return contentsEntries;
    }
}
