/*
 * Defines the three handlers XMLParserImpl dispatches to by root element name. Each receives the
 * parsed document, the target architecture, the calling parser for callbacks, and the root
 * element.
 */
package com.mathworks.install;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

public interface XMLParseStrategy {

    void parseProductOptionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl,
                                        Element productElement) throws IOException;

    void parseProductAdditionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl,
                                          Element productElement) throws IOException;

    void parseProductData(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement) throws IOException;
}
