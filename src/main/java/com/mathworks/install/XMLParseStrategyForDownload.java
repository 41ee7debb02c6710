/*
 * Download-mode strategy that registers products for several platforms rather than only the
 * current one. Optional-component roots give one registration for each of four fixed
 * architectures, under a "doc_" locale taken from the first component's locale. Product-data roots
 * give one registration per listed platform with locale "common", each followed by a merge.
 * Additional-component roots give a single registration. Every registration reads core product
 * data and dependsOn components from the document root and passes them to
 * XMLParserImpl.addToProductContainer.
 */
package com.mathworks.install;

import com.mathworks.instutil.Arch;

import java.io.IOException;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class XMLParseStrategyForDownload implements XMLParseStrategy {

    @Override
    public void parseProductOptionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement)
            throws IOException {
        // This fixed list is passed as the platform list to every registration, so the element's
        // own platform list is ignored here.
        String[] platformList = new String[]{Arch.GLNXA64.getString(), Arch.MACI64.getString(),
                Arch.WIN32.getString(), Arch.WIN64.getString()};
        for (String eachPlatform : platformList) {
            // The locale is the same on every pass. Example: "en_US" yields first token "en",
            // giving locale "doc_en"; text without "_" such as "ja" is used whole. A null locale
            // makes the StringTokenizer constructor throw NullPointerException, and an empty one
            // makes nextToken throw NoSuchElementException.
            String localeString = getLocaleForProduct(productElement);
            StringTokenizer tokenizer = new StringTokenizer(localeString,"_");
            String firstToken = tokenizer.nextToken();
            buildPartialProduct(doc, eachPlatform, "doc_" + firstToken, platformList, true, xmlParserImpl);
        }
    }

    /**
     * Needs the root to have a child and that child to have a child; otherwise get(0) throws
     * IndexOutOfBoundsException. Returns null when that element has no <locale>.
     */
    private String getLocaleForProduct(Element productElement){
        // Get first instance of <componentData> of <productOptionalComps>
        Element firstComponentData = (Element) productElement.getChildren().get(0);

        //Get first instance of <componentDataElement>.
        Element componentDataElement = (Element) firstComponentData.getChildren().get(0);

        return  componentDataElement.getChildText("locale");

    }

    @Override
    public void parseProductAdditionalComponents(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement)
            throws IOException {

        String localeForAdditionalFile;
        String platformsForAdditionalFile[] = XMLParserImpl.getPlatformListFromElement(productElement);
        // With exactly one listed platform, that platform string is used as the locale value; with
        // none or several, the arch argument is used.
        if (platformsForAdditionalFile.length == 1) {
            localeForAdditionalFile = platformsForAdditionalFile[0];
        }else{
            localeForAdditionalFile = arch;
        }
        buildPartialProduct(doc, arch, localeForAdditionalFile, platformsForAdditionalFile, false, xmlParserImpl);

    }

    @Override
    public void parseProductData(Document doc, String arch, XMLParserImpl xmlParserImpl, Element productElement) throws IOException {

        String[] platformList = XMLParserImpl.getPlatformListFromElement(productElement);
        // One product per listed platform; an empty list registers and merges nothing.
        for (String platform : platformList) {
            final String localeToPass = "common";
            Product product = buildPartialProduct(doc, platform, localeToPass, platformList, false, xmlParserImpl);
            // The loop's platform, not the arch argument, is used for reading required products
            // during the merge.
            xmlParserImpl.mergeAdditionalProductData(product, productElement, platform);
        }
    }

    private Product buildPartialProduct(Document doc, String arch, String locale, String[] platform,
                                        boolean optional, XMLParserImpl xmlParserImpl) throws IOException {
        Element rootElement = doc.getRootElement();
        Product product;
        // A single-platform element builds its core product for that platform whatever arch is;
        // otherwise arch is used.
        if (platform.length == 1) {
            product = xmlParserImpl.getCoreProductData(rootElement, platform[0]);
        } else {
            product = xmlParserImpl.getCoreProductData(rootElement, arch);
        }
        ComponentData componentData[] = xmlParserImpl.getDependsOnComponents(rootElement);
        // Passes the architecture stored on the created product, not the arch argument.
        xmlParserImpl.addToProductContainer(product, componentData, product.getArchitecture(), locale, platform, optional, doc);
        return product;
    }
}
