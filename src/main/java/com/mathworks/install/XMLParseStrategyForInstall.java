/*
 * Install-mode strategy in which every registration targets only the architecture being installed.
 * Optional and additional component roots each make one registration that uses the arch string as
 * locale; the two differ only in the optional flag. Product data registers once with locale
 * "common" and then merges extra data for the same arch.
 */
package com.mathworks.install;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

public class XMLParseStrategyForInstall implements XMLParseStrategy {

    @Override
    public void parseProductOptionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement)
        throws IOException {

        String platformList[] = XMLParserImpl.getPlatformListFromElement(productElement);
        // The locale slot carries the architecture string here; only product data uses "common".
        String locale = arch;
        boolean optional = true;
        buildPartialProduct(doc, arch, locale, platformList, optional, xmlParserImpl);
    }

    @Override
    public void parseProductAdditionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement)
        throws IOException {

        String platformList[] = XMLParserImpl.getPlatformListFromElement(productElement);
        String locale = arch;
        boolean optional = false;
        buildPartialProduct(doc, arch, locale, platformList, optional, xmlParserImpl);
    }

    @Override
    public void parseProductData(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement) throws IOException {

        final String localeToPass = "common";
        final String[] platformList = XMLParserImpl.getPlatformListFromElement(productElement);
        final Product product = buildPartialProduct(doc, arch, localeToPass, platformList, false, xmlParserImpl);

        xmlParserImpl.mergeAdditionalProductData(product, productElement, arch);
    }

    private Product buildPartialProduct(Document doc, String arch, String locale, String[] platform, boolean optional,
                                        XMLParserImpl xmlParserImpl) throws IOException {

        Element rootElement = doc.getRootElement();

        // Unlike the download strategy, the element's platform list never changes which
        // architecture the core product is built for; the list is only passed on to the container.
        Product product = xmlParserImpl.getCoreProductData(rootElement, arch);

        ComponentData componentData[] = xmlParserImpl.getDependsOnComponents(rootElement);
        xmlParserImpl.addToProductContainer(product, componentData, arch, locale, platform, optional, doc);

        return product;
    }
}
