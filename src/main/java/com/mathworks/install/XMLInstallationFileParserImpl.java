/*
 * Reads an installation contents XML stream into a Contents object that lists definition,
 * component and manifest file names. It also feeds definition streams to an XMLParser that the
 * injected factory builds fresh for each call, using the injected platform's architecture string.
 * parseContents builds a JDOM tree and reads only the root's direct children. readInDefinition
 * buffers the whole stream into bytes before parsing and closes the stream on every path,
 * including when parsing fails.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.input.Contents;
import com.mathworks.install.input.XMLInstallationFileParser;
import com.mathworks.instutil.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

final class XMLInstallationFileParserImpl implements XMLInstallationFileParser {

    /**
     * Source of a new XMLParser on each readInDefinition call; the component source provider can
     * differ per call, so no parser is kept between calls.
     */
    private final XMLParserFactory parserFactory;
    /**
     * Supplies the architecture string handed to every definition parse.
     */
    private final Platform platform;

    @Inject
    XMLInstallationFileParserImpl(XMLParserFactory parserFactory, Platform platform) {
        this.parserFactory = parserFactory;
        this.platform = platform;
    }

    private XMLParser createParser(ComponentSourceProvider componentSourceProvider) {
        return parserFactory.createParser(componentSourceProvider);
    }

    // Parse the contents and return the definition, component and manifest file names.
    @Override
    public Contents parseContents(InputStream stream) throws IOException, XMLParseException {
        // A root not named "contents" gives a Contents with three empty arrays, not an error.
        return getContents(getRootElement(stream));
    }

    //  Utilities for parsing xml data from a stream.
    private static Element getRootElement(InputStream xmlStream) throws IOException, XMLParseException {
        Document document;

        try {
            SAXBuilder sax = new SAXBuilder();
            // Do not resolve external entities or load external DTDs.
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = sax.build(xmlStream);
        } catch (JDOMException e) {
            // Wrapping JDOMException means callers only handle XMLParseException for bad XML;
            // IOException from reading the stream passes through unchanged.
            throw new XMLParseException(e);
        }
        return document.getRootElement();
    }

    private static Contents getContents(final Element root) {
        final Collection<String> definitions = new ArrayList<String>();
        final Collection<String> componentFiles = new ArrayList<String>();
        final Collection<String> manifests = new ArrayList<String>();
        // The root name match ignores case, but getChildren(name) matches exact names among direct
        // children only. Example:
        // <contents><definitions>a.xml</definitions><definitions>b.xml</definitions></contents>
        // gives definitions {"a.xml","b.xml"} in document order and empty component and manifest
        // arrays.
        if ("contents".equalsIgnoreCase(root.getName())) {
            @SuppressWarnings("unchecked")
            List<Element> children = root.getChildren("definitions");
            for (Element child : children) {
                // getText keeps the raw text untrimmed; an empty element adds an empty string.
                definitions.add(child.getText());
            }

            @SuppressWarnings("unchecked")
            List<Element> componentFilesChildren = root.getChildren("componentFiles");
            for (Element child : componentFilesChildren) {
                componentFiles.add(child.getText());
            }

            @SuppressWarnings("unchecked")
            List<Element> manifestsChildren = root.getChildren("manifests");
            for (Element child : manifestsChildren) {
                manifests.add(child.getText());
            }
        }

        // The anonymous Contents closes over the three lists, and each getter builds a new array,
        // so changing a returned array does not affect later calls.
        return new Contents() {
            @Override
            public String[] getDefinitions() {
                return definitions.toArray(new String[definitions.size()]);
            }

            @Override
            public String[] getComponentFiles() {
                return componentFiles.toArray(new String[componentFiles.size()]);
            }

            @Override
            public String[] getManifests() {
                return manifests.toArray(new String[manifests.size()]);
            }
        };
    }

    @Override
    public void readInDefinition(InputStreamProvider inputStreamProvider,
                                 ComponentSourceProvider componentSourceProvider) throws IOException, XMLParseException {
        // Declared outside the try so the finally block can reach it; it stays null if
        // getInputStream throws.
        InputStream definitionIn = null;
        try {
            definitionIn = inputStreamProvider.getInputStream();
            // A null stream means there is nothing to parse: no parser is created and the method
            // just returns.
            if (definitionIn != null) {
                final XMLParser parser = createParser(componentSourceProvider);
                // The definition is read fully into memory, so the parser works from bytes and
                // never depends on the stream staying open.
                parser.parse(IOUtils.toByteArray(definitionIn), platform.getArchString());
            }
        } finally {
            // If stream is null, then this a no-op, don't check for null.
            IOUtils.closeQuietly(definitionIn);
        }
    }
}
