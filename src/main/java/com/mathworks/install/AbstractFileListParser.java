/*
 * Parses each XML file listed under this parser's name in a contents map supplied by a subclass.
 * For each file it reads the bytes and passes them, with the architecture, to a new parser bound
 * to the shared product and component containers. After each successful parse a subclass hook does
 * extra work, and a missing file goes to a separate hook. Other I/O and parse failures are stored
 * rather than thrown, so callers invoke run and then query getIOException and
 * getXMLParseException.
 */
package com.mathworks.install;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

abstract class AbstractFileListParser implements FileListParser {
    protected final String name;
    private final String arch;
    /**
     * ioe and xpe each keep only the last failure of their kind across all files: a later failure
     * overwrites an earlier one, a later success does not clear it, and both stay null if nothing
     * failed.
     */
    private IOException ioe;
    private XMLParseException xpe;
    private XMLParserFactory xmlParserFactory;
    private final ComponentContainer componentContainer;
    private final ProductContainer productContainer;
    
    AbstractFileListParser(final XMLParserFactory xmlParserFactory, final ProductContainer productContainer, final ComponentContainer componentContainer, final String name, final String arch) {
        this.xmlParserFactory = xmlParserFactory;
        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
        this.name = name;
        this.arch = arch;
    }

    public void run() {
        FileInputStream is = null;

        // The map must hold a list for name; a missing key yields null, and iterating it throws
        // NullPointerException.
        for (String xmlFilePath : getContentsMap().get(name)) {
            try {
                is = new FileInputStream(xmlFilePath);
                // A new parser is created for every file, and the whole file is read into memory
                // before parsing.
                xmlParserFactory.createParser(productContainer, componentContainer).parse(IOUtils.toByteArray(is), arch);
                // Runs only after parsing succeeded; an IOException thrown here is recorded the
                // same way as a read failure.
                doAdditionalWork();
            } catch (FileNotFoundException fnfe) {
                handleFileNotFoundException();
            } catch (IOException ioex) {
                ioe = ioex;
            } catch (XMLParseException xpex) {
                xpe = xpex;
            } finally {
                // Closes the stream whether the file parsed, failed to parse or failed to read.
                IOUtils.closeQuietly(is);
            }
        }
    }

    protected abstract void handleFileNotFoundException();
    protected abstract void doAdditionalWork() throws IOException;
    protected abstract Map<String, List<String>> getContentsMap();

    public final IOException getIOException() {
        return ioe;
    }

    public final XMLParseException getXMLParseException() {
        return xpe;
    }
}
