/*
 * Copies the files listed in a component manifest from an installation root into a destination.
 * extract parses the single input stream as XML and does nothing unless the root element is
 * componentManifest. For each file child, it resolves the same relative path against both
 * directories and checks that the path stays inside them. It then tells the status observers about
 * the file and copies it through the IO helper. The stream is always closed at the end, so each
 * instance can extract only once.
 */
package com.mathworks.install.input;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.status.IOObserverAdapter;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * ComponentSource for extracting files from a Component manifest.
 * */
final class ManifestComponentSource implements ComponentSource {

    private final InputStream in;
    private final IO io;
    /**
     * May be null or empty, in which case only the destination side is checked.
     */
    private final String installationRoot;

    ManifestComponentSource(InputStream in, IO io, String installationRoot) {
        this.in = in;
        this.io = io;
        this.installationRoot = installationRoot;
    }

    @Override
    public void extract(File destinationDirectory,
                        InstallFlowControlHandler installFlowControlHandler,
                        InstallStatusObserver... installStatusObservers) throws IOException, InterruptedException {
        try {
            // A malformed manifest makes getRootElement throw XMLParseException, which is
            // swallowed below, so no files are copied.
            Element rootElement = getRootElement(in);
            // The root name is compared ignoring case, and any other document ends extraction with
            // nothing copied.
            if (!"componentManifest".equalsIgnoreCase(rootElement.getName())) {
                return;
            }

            for (Object object : rootElement.getChildren("file")) {
                Element fileElement = (Element)object;
                // With a null root, new File(null, path) treats the entry text as a path on its
                // own.
                File src = new File(installationRoot, fileElement.getText());
                File dst = new File(destinationDirectory, fileElement.getText());
                // For example, destination /out and entry "../x" resolve to /x, which lies outside
                // /out, so the method throws before copying anything more.
                if (!isWithin(destinationDirectory, dst)
                        || (installationRoot != null && !installationRoot.isEmpty()
                            && !isWithin(new File(installationRoot), src))) {
                    throw new IOException("Manifest entry is outside of its base directory: " + fileElement.getText());
                }
                // Observers hear about each destination file before its copy starts.
                for (InstallStatusObserver observer : installStatusObservers) {
                    observer.addFile(dst);
                }

                // A new adapter is built from the flow control handler and status observers for
                // each copy.
                io.copyFile(src, dst, new IOObserver[]{new IOObserverAdapter(installFlowControlHandler, installStatusObservers)});
            }
        } catch (XMLParseException e) {
            // Ignore the error here.
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static boolean isWithin(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links first, and Path.startsWith compares
        // whole name elements, so /out2 does not count as within /out.
        return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
    }

    private static Element getRootElement(InputStream in) throws IOException, XMLParseException {
        SAXBuilder saxBuilder = new SAXBuilder();
        // External entities and DTDs are not loaded.
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document jdomDocument;
        try {
            jdomDocument = saxBuilder.build(in);
        } catch (JDOMException e) {
            throw new XMLParseException(e);
        }
        return  jdomDocument.getRootElement();
    }
}
