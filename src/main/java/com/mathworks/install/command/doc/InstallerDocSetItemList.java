package com.mathworks.install.command.doc;

import com.mathworks.instutil.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Scans a table of contents directory for doc products, which are directories holding
 * PRODUCT_PROPERTIES_FILE_NAME. Results are grouped by type and sorted, and the locale suffixes of
 * their localized search indexes are collected. Public methods are synchronized so readers never
 * see a half-filled populate.
 */
class InstallerDocSetItemList implements DocSetItemList {

    /**
     * Accepts only names starting with PRODUCT_INDEX_DIR plus "_", so the unlocalized index
     * directory is never taken as a locale.
     */
    static FilenameFilter LOCALIZED_SEARCH_INDEX_FILTER = new LocalizedSearchIndexFilter();
    private static class LocalizedSearchIndexFilter implements FilenameFilter {
        @Override
        public boolean accept(File directory, String filename) {
            return filename.startsWith(SearchIndexCommand.PRODUCT_INDEX_DIR + "_"); // matches localized index directories
        }
    }

    private final IO io;
    private final Map<DocSetItemType, List<InstalledDocSetItem>> docSetItemMap = new EnumMap<DocSetItemType, List<InstalledDocSetItem>>(DocSetItemType.class);
    /**
     * A LinkedHashSet keeps each suffix once, in the order first found across products.
     */
    private final Collection<String> localeSuffixes = new LinkedHashSet<String>();

    /**
     * Construct a parser for product docs sets
     */
    InstallerDocSetItemList(IO io) {
        this.io = io;
    }

    /**
     * Scan a doc product installation to find doc products and their attributes.
     *
     * @param tocDir
     *            top level of the table of contents directory
     * @param docDestination
     *            doc choice made during installation
     * @throws IOException
     */
    @Override
    public synchronized void populate(final File tocDir, final DocDestination docDestination) throws IOException {
        // remove any existing data
        docSetItemMap.clear();
        localeSuffixes.clear();

        // Every type gets a list here, so readers can call get() without a null check. Call
        // populate before any reader, because the map is empty until then.
        for (DocSetItemType type : DocSetItemType.values()) {
            docSetItemMap.put(type, new LinkedList<InstalledDocSetItem>()); // Processed docs will be stored according to type
        }

        // Starts with an empty relative path, so only subdirectories are checked. A properties
        // file directly in tocDir is never read.
        examineSubDirectories(tocDir, "", docDestination);

        // Sort the map items
        for (List<InstalledDocSetItem> list : docSetItemMap.values()) {
            // Sorting runs once, after the whole tree is scanned, so the order depends only on
            // DocSetItemComparator.
            Collections.sort(list, new DocSetItemComparator());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Collection<String> getLocaleSuffixes() {
        return Collections.unmodifiableCollection(localeSuffixes); // Protect.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isEmpty() {
        // Only PRODUCT and ADDON items count; a list holding only other types is still empty.
        return (docSetItemMap.get(DocSetItemType.PRODUCT).isEmpty() && docSetItemMap.get(DocSetItemType.ADDON).isEmpty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized List<InstalledDocSetItem> getInstalledDocSetItems(final Set<DocSetItemType> docTypes) {
        // A fresh copy, so a later populate does not change a list already returned. Items follow
        // the iteration order of docTypes.
        List<InstalledDocSetItem> docList = new LinkedList<InstalledDocSetItem>();
        for (DocSetItemType docType : docTypes) {
            docList.addAll(docSetItemMap.get(docType));
        }
        return Collections.unmodifiableList(docList);
    }

    /**
     * Iterate through all the files and directories on <i>tocDir</i>.
     *
     * @param tocDir
     *            top level of the table of contents directory
     * @param subDir
     *            name of a sub-directory
     * @param docDestination
     *            doc choice made during installation
     * @throws IOException
     */
    private void examineSubDirectories(final File tocDir, final String subDir, final DocDestination docDestination) throws IOException {
        final File[] entries = io.listFiles(new File(tocDir, subDir), null);
        // use linear search over the sub-directories
        for (int i = 0; i < entries.length; i++) {
            if (io.isDirectory(entries[i])) {
                // Use a / as the separator regardless of platform.
                final String nextSubDir = subDir + (subDir.isEmpty() ? "" : "/") + entries[i].getName();
                findInstalledDocProducts(tocDir, nextSubDir, docDestination);
            }
        }
    }

    /**
     * Find and process the doc product associated with the <i>tocDir</i> and <i>currentDir</i>.
     *
     * @param tocDir
     *            top level of the table of contents directory
     * @param currentDir
     *            name of a sub-directory under the <i>tocDir</i>
     * @param docDestination
     *            doc choice made during installation
     * @throws IOException cannot read properties file
     */
    private void findInstalledDocProducts(final File tocDir, final String currentDir, final DocDestination docDestination) throws IOException {
        // Descent stops at the first directory with a properties file, whether or not the product
        // is included, so nested products below it are not searched.
        final File docCenterPropFile = new File(new File(tocDir, currentDir), PRODUCT_PROPERTIES_FILE_NAME);
        if (io.isFile(docCenterPropFile)) {
            final InstalledDocSetItem docSetItem = getDocSetItemFromFile(docCenterPropFile, currentDir);
            if (docSetItem.includeProduct(docDestination)) {
                // Locale suffixes come only from included products.
                localeSuffixes.addAll(findLocaleSuffixes(new File(tocDir, currentDir)));

                docSetItemMap.get(docSetItem.getType()).add(docSetItem);
            }
        } else {
            // doccenter.properties does not exist in this directory, so doc product is not here -- try deeper in the file system to find nested docs
            examineSubDirectories(tocDir, currentDir, docDestination);
        }
    }

    private static InstalledDocSetItem getDocSetItemFromFile(File file, String currentDir) throws IOException {
        return InstalledDocSetItem.buildDocSetItem(currentDir, getPropertiesFromFile(file));
    }

    private static Properties getPropertiesFromFile(File file) throws IOException {
        try(InputStream in = new FileInputStream(file)) {
            return getPropertiesFromInputStream(in);
        }
    }

    static Properties getPropertiesFromInputStream(InputStream in) throws IOException {
        Properties props = new Properties();
        try(Reader reader = new InputStreamReader(in, "UTF-8")) { // Loading from an InputStream assumes ISO 8859-1;
                                                                  // read the properties file as UTF-8 instead.
            props.load(reader);
        }
        return props;
    }

    private Collection<String> findLocaleSuffixes(File helpLocation) {
        Collection<String> suffixes = new LinkedList<String>();
        File[] indexFiles = io.listFiles(helpLocation, LOCALIZED_SEARCH_INDEX_FILTER);
        for (File indexFile : indexFiles) {
            // Strips the prefix, for example "helpsearch_ja_JP" gives "ja_JP".
            String suffix = indexFile.getName().substring((SearchIndexCommand.PRODUCT_INDEX_DIR + "_").length());
            suffixes.add(suffix);
        }
        return suffixes;
    }
}
