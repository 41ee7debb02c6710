/*
 * Merges the per-product Lucene search indexes found under a doc table-of-contents directory into
 * one merged index per locale, and removes old index directories when no products remain.
 * handleProductsFound builds the default merged index first, then one more for each locale suffix
 * that the DocSetItemList reports. Each build deletes the previous merged directory and collects
 * each item's own index directory, falling back to the unlocalized one. It then merges them with
 * an IndexWriter into a single segment. Directories come from a pluggable DirectoryBuilder; the
 * one-argument constructor uses the file-system builder.
 */
package com.mathworks.install.command.doc;

import com.mathworks.instutil.IO;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

class SearchIndexCommand implements SharedDocSubCommand {

    private final DirectoryBuilder dirBuilder;
    private final IO io;

    /**
     * Any name starting with PRODUCT_INDEX_DIR matches. That includes the merged "helpsearch-v2"
     * directories and localized ones such as "helpsearch_fr", so handleNoProducts can remove all
     * of them with one filter.
     */
    static final FilenameFilter SEARCH_INDEX_FILTER = new SearchIndexFilter();

    interface DirectoryBuilder {
        Directory getDirectory(File dir, boolean withLock) throws IOException;
    }

    private static class FileSystemDirectoryBuilder implements DirectoryBuilder {
        @Override
        public Directory getDirectory(File dir, boolean withLock) throws IOException {
            // The withLock flag is ignored here; every directory is opened with Lucene's default
            // FSDirectory for the platform.
            return FSDirectory.open(dir);
        }
    }

    SearchIndexCommand(IO io) {
        this(io, new FileSystemDirectoryBuilder());
    }

    SearchIndexCommand(IO io, DirectoryBuilder dirBuilder) {
        this.io = io;
        this.dirBuilder = dirBuilder;
    }

    private static class SearchIndexFilter implements FilenameFilter {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(PRODUCT_INDEX_DIR);
        }
    }

    @Override
    public void handleProductsFound(File tocDir, DocSetItemList installedDocList)
            throws IOException, InterruptedException {
        // An empty suffix builds "helpsearch-v2" from each product's plain "helpsearch" directory.
        buildSearchIndex(tocDir, installedDocList, "");

        // build localized search indexes
        for (String localeSuffix : installedDocList.getLocaleSuffixes()) {
            buildSearchIndex(tocDir, installedDocList, localeSuffix);
        }
    }

    /**
     * @param tocDir
     *            Directory with the top levels of the doc products
     * @param installedDocList
     *            Document list to construct the search index for
     * @param localeSuffix
     *            Locale of the index to build, or empty for the default index
     * @throws IOException
     *             If the search index fails to be constructed
     */
    protected void buildSearchIndex(File tocDir, DocSetItemList installedDocList, String localeSuffix) throws IOException {
        final File mergedIndexDir = new File(tocDir, getMergedIndexDirName(localeSuffix));
        // The old merged index is deleted before checking for inputs. When no product index
        // exists, the stale merged index is gone and no new one is written.
        io.deleteDirectory(mergedIndexDir);

        // Every DocSetItemType is included, so add-on indexes are merged along with product
        // indexes.
        Directory[] indexes = getSearchIndexesToMerge(tocDir, installedDocList.getInstalledDocSetItems(EnumSet.allOf(DocSetItemType.class)), localeSuffix);

        if (indexes == null || indexes.length == 0)
            return; // nothing to do

        // withLock is true only for the merged index being written; the source indexes are
        // requested with false because they are only read.
        final Directory mergedIndex = this.dirBuilder.getDirectory(mergedIndexDir, true);
        final IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46));
        // CREATE makes the writer replace any index content already in the directory instead of
        // appending to it.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        final IndexWriter writer = new IndexWriter(mergedIndex, config);
        try {
            // addIndexes copies the segments of every source into the merged index, and
            // forceMerge(1) then collapses them into one segment.
            writer.addIndexes(indexes);
            writer.forceMerge(1);
        } finally {
            // The writer is closed before its directory. The source directories are closed here
            // too, because getSearchIndexesToMerge hands their ownership to this method.
            writer.close();
            mergedIndex.close();
            for (Directory index : indexes) {
                index.close();
            }
        }
    }

    @Override
    public void handleNoProducts(final File tocDir) throws IOException, InterruptedException {
        // Remove old search indexes.
        final File[] indexDirs = io.listFiles(tocDir, SEARCH_INDEX_FILTER);
        for (File directory : indexDirs) {
            // Only directories are deleted; a plain file whose name starts with "helpsearch" is
            // left in place.
            if (io.isDirectory(directory)) {
                io.deleteDirectory(directory);
            }
        }
    }

    private Directory[] getSearchIndexesToMerge(File tocDir, Iterable<InstalledDocSetItem> iterable, String localeSuffix)
            throws IOException {
        List<Directory> indexDirs = new LinkedList<Directory>();
        for(InstalledDocSetItem docSetItem : iterable) {
            // getHelpLoc is resolved relative to tocDir; items with no usable index directory
            // return null and are skipped.
            File index = findProductIndex(new File(tocDir, docSetItem.getHelpLoc()), localeSuffix);
            if(index != null) {
                Directory indexDir = this.dirBuilder.getDirectory(index, false);
                // A directory that exists but holds no Lucene index is closed at once and left
                // out, so only real indexes reach addIndexes.
                if (DirectoryReader.indexExists(indexDir)) {
                    indexDirs.add(indexDir);
                } else {
                    indexDir.close();
                }
            }
        }
        return indexDirs.toArray(new Directory[indexDirs.size()]);
    }

    /**
     * Subdirectory where the final search index is located
     */
    static final String MERGED_INDEX_DIR_V2 = "helpsearch-v2";
    /**
     * Directory where the lucene index is built and stored. This search index is
     * built for every single doc product.
     */
    static final String PRODUCT_INDEX_DIR = "helpsearch";

    /**
     * Name of the merged index directory for the given locale
     */
    private static String getMergedIndexDirName(String localeSuffix) {
        // A null or blank suffix such as "  " gives "helpsearch-v2"; the suffix "fr" gives
        // "helpsearch-v2_fr".
        return MERGED_INDEX_DIR_V2 + (localeSuffix == null || localeSuffix.trim().isEmpty() ? "" : "_" + localeSuffix);
    }

    private static String getSingleProductIndexDirName(String localeSuffix) {
        return PRODUCT_INDEX_DIR + (localeSuffix == null || localeSuffix.trim().isEmpty() ? "" : "_" + localeSuffix);
    }

    private File findProductIndex(File docDir, String localeSuffix) {
        // With suffix "fr" this first tries "helpsearch_fr", then falls back to "helpsearch", so a
        // product without a localized index still adds its default index to the localized merge.
        // With an empty suffix there is no fallback, and the result is null when "helpsearch" is
        // absent.
        File localeDir = new File(docDir, getSingleProductIndexDirName(localeSuffix));
        if (this.io.isDirectory(localeDir))
            return localeDir;
        if (!(localeSuffix == null || localeSuffix.trim().isEmpty())) {
            File fallbackDir = new File(docDir, getSingleProductIndexDirName(""));
            if (this.io.isDirectory(fallbackDir))
                return fallbackDir;
        }
        return null;
    }
}
