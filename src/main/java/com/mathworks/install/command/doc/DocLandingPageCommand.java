/*
 * Builds documentation-center landing pages by running the XSL template at
 * docRoot/templates/documentation-center.xsl over a JDOM document made from the doc set list. One
 * page is written with no locale, then one for each locale suffix the list reports. When there are
 * no products, every existing file matching LANDING_PAGE_FILTER is deleted instead. The transform
 * output is buffered in memory, then written through IO. The protected methods for opening the
 * template, transforming, reading resources and writing can be overridden in subclasses.
 */
package com.mathworks.install.command.doc;

import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;
import com.mathworks.instutil.InstutilResourceKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.transform.JDOMSource;

class DocLandingPageCommand implements SharedDocSubCommand {
    static final FilenameFilter LANDING_PAGE_FILTER = new LandingPageFilter();

    private final IO io;

    private final DocDestination destination;

    DocLandingPageCommand(IO io, DocDestination destination) {
        this.io = io;
        this.destination = destination;
    }

    public void handleProductsFound(File docRoot, DocSetItemList list) throws IOException, InterruptedException {
        // The empty suffix gives documentation-center.html; a suffix such as "ja" then gives
        // documentation-center_ja.html.
        buildLandingPage(docRoot, list, "");
        for (String localeSuffix : list.getLocaleSuffixes())
            buildLandingPage(docRoot, list, localeSuffix);
    }

    public void handleNoProducts(File docRoot) throws IOException, InterruptedException {
        for (File file : this.io.listFiles(docRoot, LANDING_PAGE_FILTER))
            this.io.deleteFile(file);
    }

    void buildLandingPage(File docRoot, DocSetItemList list, String localeSuffix) throws IOException, InterruptedException {
        File xslFile = new File(docRoot, "templates/documentation-center.xsl");
        // Without the template no page is built, and existing pages are left as they are.
        if (!this.io.isFile(xslFile))
            return;
        Map<String, String> xslParams = createXslParameters(docRoot, localeSuffix);
        // The XML document is rebuilt on every call, so it is built once per locale.
        Document docSetDoc = (new DocSetDocumentBuilder(list)).getDocument();
        try {
            byte[] transformResult = doXslTransform(xslFile, docSetDoc, xslParams);
            String landingPageName = getLandingPageName(localeSuffix);
            writeLandingPageFile(transformResult, new File(docRoot, landingPageName));
        } catch (IOException|InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to create documentation-center.html page", e);
        }
    }

    /**
     * A null or blank suffix yields the base page name.
     */
    private static String getLandingPageName(String localeSuffix) {
        if (localeSuffix == null || localeSuffix.trim().isEmpty())
            return "documentation-center.html";
        return "documentation-center_" + localeSuffix + ".html";
    }

    private byte[] doXslTransform(File xslFile, Document docSetDoc, Map<String, String> xslParams) throws IOException, TransformerException {
        try (InputStream xslStream = getInputStream(xslFile)) {
            return doXslTransform(xslStream, xslFile.toURI().toString(), docSetDoc, xslParams);
        }
    }

    /**
     * Closes xslStream in its finally block even though the caller opened it, so a caller cannot
     * reuse the stream afterwards.
     */
    protected byte[] doXslTransform(InputStream xslStream, String xslSystemId, Document docSetDoc, Map<String, String> xslParams) throws IOException, TransformerException {
        Source xslSource = new StreamSource(xslStream);
        // The system ID lets relative URIs in the stylesheet, such as includes or document()
        // calls, resolve against the template's own location.
        xslSource.setSystemId(xslSystemId);
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xslSource);
            for (Map.Entry<String, String> param : xslParams.entrySet())
                transformer.setParameter(param.getKey(), param.getValue());
            Source source = new JDOMSource(docSetDoc);
            Result result = new StreamResult(outputStream);
            result.setSystemId(xslSystemId);
            transformer.transform(source, result);
            return outputStream.toByteArray();
        } finally {
            xslStream.close();
        }
    }

    /**
     * The LinkedHashMap keeps insertion order for setParameter. "locale" is added only for a
     * non-blank suffix, and "destination" is lower-cased, so WEB becomes "web".
     * "phaseoftherelease" is added only when templates/release_info.txt exists, and its content is
     * trimmed.
     */
    Map<String, String> createXslParameters(File docRoot, String localeSuffix) throws IOException {
        Map<String, String> xslParams = new LinkedHashMap<>();
        if (localeSuffix != null && !localeSuffix.trim().isEmpty())
            xslParams.put("locale", localeSuffix);
        xslParams.put("destination", this.destination.toString().toLowerCase(Locale.ENGLISH));
        xslParams.put("docRoot", docRoot.getAbsolutePath());
        xslParams.put("releaseversion", getResourceString(InstutilResourceKeys.RELEASE));
        File releaseInfoFile = new File(docRoot, "templates/release_info.txt");
        if (this.io.isFile(releaseInfoFile))
            xslParams.put("phaseoftherelease", this.io.readFileToString(releaseInfoFile).trim());
        return xslParams;
    }

    protected String getResourceString(InstutilResourceKeys key) {
        return key.getBundleString();
    }

    /**
     * The page gets the current time as its modification time and no observers.
     */
    protected void writeLandingPageFile(byte[] htmlBytes, File landingPageFile) throws IOException, InterruptedException {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(htmlBytes)) {
            long lastModified = System.currentTimeMillis();
            // octal 0644: rw-r--r--
            int grantedPermissions = 420;
            IOObserver[] emptyObserver = new IOObserver[0];
            this.io.createFileFromStream(inputStream, landingPageFile, lastModified, grantedPermissions, emptyObserver);
        }
    }

    protected InputStream getInputStream(File xslFile) throws FileNotFoundException {
        return new FileInputStream(xslFile);
    }

    private static class LandingPageFilter implements FilenameFilter {
        private LandingPageFilter() {
        }

        public boolean accept(File dir, String name) {
            // Accepts the base page and suffixed pages such as documentation-center_ja_JP.html,
            // since \w covers letters, digits and underscore.
            return name.matches("^documentation-center(_\\w+)?.html$");
        }
    }
}
