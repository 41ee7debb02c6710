/*
 * Tests BuildSharedDocCommand's main on a help folder built on disk, holding per-product
 * doccenter.properties files, Lucene search indexes with known document counts and an XSL
 * landing-page template. The assertions count documents in the merged indexes and look for
 * expected text in the generated landing pages and docset.xml. With no products, they check
 * instead that the old outputs are deleted.
 */
package com.mathworks.install.command.doc;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BuildSharedDocCommandTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The template prints the release version, release phase and locale joined by slashes in the
     * heading, then one link per product, with help-location as the href and display-name as the
     * text.
     */
    private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:param name=\"releaseversion\"/><xsl:param name=\"phaseoftherelease\"/><xsl:param name=\"locale\"/>"
            + "<xsl:template match=\"/\"><html><body><h1><xsl:value-of select=\"concat($releaseversion, '/', $phaseoftherelease, '/', $locale)\"/>"
            + "</h1><xsl:for-each select=\"documentation-set/product-list/product\">"
            + "<a href=\"{help-location}\"><xsl:value-of select=\"display-name\"/></a></xsl:for-each></body></html></xsl:template>"
            + "</xsl:stylesheet>";

    /**
     * Writes an index of n documents, with content page 0 to page n-1; closing the writer commits
     * them, so documents() can read them back.
     */
    private static void writeIndex(File folder, int documents) throws Exception {
        try (Directory directory = FSDirectory.open(folder);
             IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(Version.LUCENE_46, new SimpleAnalyzer(Version.LUCENE_46)))) {
            for (int i = 0; i < documents; i++) {
                Document document = new Document();
                document.add(new TextField("content", "page " + i, Field.Store.YES));
                writer.addDocument(document);
            }
        }
    }

    private static int documents(File index) throws Exception {
        try (Directory directory = FSDirectory.open(index); DirectoryReader reader = DirectoryReader.open(directory)) {
            return reader.numDocs();
        }
    }

    private static void writeProduct(File help, String folder, String displayName) throws Exception {
        // Marks a folder under help as a product with the given display name.
        FileUtils.writeStringToFile(new File(help, folder + "/doccenter.properties"), "displayname=" + displayName + "\n", StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Test
    public void mergesTheProductIndexesAndWritesTheLandingPagesAndDocSet() throws Exception {
        File root = temp.newFolder("matlab");
        File help = new File(root, "help");
        writeProduct(help, "alpha", "Alpha");
        writeIndex(new File(help, "alpha/helpsearch"), 2);
        writeIndex(new File(help, "alpha/helpsearch_ja_JP"), 1);
        writeProduct(help, "beta", "Beta");
        writeIndex(new File(help, "beta/helpsearch"), 3);
        FileUtils.writeStringToFile(new File(help, "templates/documentation-center.xsl"), XSL, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(help, "templates/release_info.txt"), "Prerelease\n", StandardCharsets.UTF_8);

        BuildSharedDocCommand.main(new String[]{root.getAbsolutePath()});

        // Alpha's 2 and Beta's 3 default documents merge to 5; the Japanese index adds Alpha's 1
        // to Beta's 3, for 4.
        assertEquals(5, documents(new File(help, "helpsearch-v2")));
        // Beta has no Japanese index: its default index stands in for it
        assertEquals(4, documents(new File(help, "helpsearch-v2_ja_JP")));
        String landingPage = read(new File(help, "documentation-center.html"));
        // The default page has an empty locale, so the heading ends in Prerelease/ right before
        // its closing tag; the links come as alpha then beta, each href being the product folder.
        assertTrue(landingPage, landingPage.contains("R2020a/Prerelease/<"));
        assertTrue(landingPage, landingPage.contains("<a href=\"alpha\">Alpha</a><a href=\"beta\">Beta</a>"));
        assertTrue(read(new File(help, "documentation-center_ja_JP.html")).contains("R2020a/Prerelease/ja_JP"));
        String docSet = read(new File(help, "docset.xml"));
        assertTrue(docSet, docSet.contains("<display-name>Alpha</display-name>") && docSet.contains("<short-name>beta</short-name>"));
    }

    @Test
    public void withoutDocProductsTheOldIndexesAndLandingPagesAreRemoved() throws Exception {
        File root = temp.newFolder("matlab");
        File help = new File(root, "help");
        // Outputs as a previous run would leave them, with no product folders and no
        // release_info.txt.
        writeIndex(new File(help, "helpsearch-v2"), 1);
        FileUtils.writeStringToFile(new File(help, "documentation-center.html"), "<html/>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(help, "templates/documentation-center.xsl"), XSL, StandardCharsets.UTF_8);

        BuildSharedDocCommand.main(new String[]{root.getAbsolutePath()});

        assertFalse(new File(help, "helpsearch-v2").exists());
        assertFalse(new File(help, "documentation-center.html").exists());
        // The docset is still written, with an empty product list.
        assertTrue(read(new File(help, "docset.xml")).contains("<product-list />"));
    }
}
