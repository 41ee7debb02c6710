/*
 * Parses one definition document and dispatches on the root element name. Product roots go to the
 * injected strategy, which calls back into getCoreProductData, getDependsOnComponents,
 * addToProductContainer and mergeAdditionalProductData. componentData roots are handled here: each
 * child becomes a component registered through the component handler. Every registration carries
 * the whole document re-serialized as pretty-printed XML text.
 */
package com.mathworks.install;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

final class XMLParserImpl implements XMLParser {

    /**
     * Default usage given to a product whose element has no <installerUsage>.
     */
    private static final String INSTALLER_TYPE_PROFESSIONAL = "professional";

    /**
     * One builder per parser instance, configured in the constructor and reused for every parse
     * call.
     */
    private final SAXBuilder saxBuilder = new SAXBuilder();
    private final ComponentContainerHandler componentContainerHandler;

    private final XMLParseStrategy xmlParseStrategy;

    private ProductContainer productContainer;
    private ComponentContainer componentContainer;


    XMLParserImpl(final ProductContainer productContainer, final ComponentContainer componentContainer,
                  final ComponentContainerHandler componentContainerHandler, XMLParseStrategy xmlParseStrategy) {

        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
        this.componentContainerHandler = componentContainerHandler;

        this.xmlParseStrategy = xmlParseStrategy;

        // Do not resolve external entities or load external DTDs.
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    // Used by the parse strategies to register a product.
    public void addToProductContainer(Product product,
                                      ComponentData[] componentData,
                                      String arch,
                                      String locale,
                                      String[] platformList,
                                      boolean optional,
                                      Document doc)
            throws IOException {

        // The document is serialized again on each call, so the download strategy's per-platform
        // loops rebuild the same text once per platform.
        productContainer.add(product, componentData, arch, locale, platformList, optional, getXML(doc));
    }

    // Parse the definition bytes for the given architecture.
    @Override
    public void parse(byte[] definitionBytes, String arch) throws IOException, XMLParseException {
        // Malformed bytes surface as XMLParseException from getDocument.
        Document doc = getDocument(new ByteArrayInputStream(definitionBytes));
        parseRootElement(doc, arch);
    }

    void parseRootElement(Document doc, String arch) throws IOException {

        Element rootElement =  doc.getRootElement();

        //Handled root elements:
        //<productData>
        //<componentData>
        //<productOptionalComps>
        //<productAdditionalComps>
        if ("productData".equalsIgnoreCase(rootElement.getName())) {

            xmlParseStrategy.parseProductData(doc, arch, this, rootElement);

        } else if ("productAdditionalComps".equalsIgnoreCase(rootElement.getName())) {

            xmlParseStrategy.parseProductAdditionalComponents(doc, arch, this, rootElement);

        } else if ("productOptionalComps".equalsIgnoreCase(rootElement.getName())) {

            xmlParseStrategy.parseProductOptionalComponents(doc, arch, this, rootElement);

        } else if ("componentData".equalsIgnoreCase(rootElement.getName())) {

            // Every direct child is treated as a component, whatever its element name.
            for (Element componentElement : (List<Element>)rootElement.getChildren()) {
                buildComponent(componentElement, doc);
            }
        }
    }

    private Document getDocument(final InputStream input) throws IOException, XMLParseException {
        Document doc;
        try {
            doc = saxBuilder.build(input);
        } catch (JDOMException e) {
            throw new XMLParseException(e);
        }
        return doc;
    }


    /**
     * Each component child must contain numeric numFiles and uncompressedBytes; missing or
     * non-numeric text makes new Long throw NumberFormatException. It must also have a
     * componentFileName element, because getChild would otherwise return null before getAttribute.
     * A missing size counts as 0.
     */
    void buildComponent(Element componentElement, final Document doc) throws IOException {
        final String componentBaseName = componentElement.getChildText("componentBaseName");
        final String componentFileName = componentElement.getChildText("componentFileName");
        final String[] platformList = getPlatformListFromElement(componentElement);
        final String componentVersion = componentElement.getChildText("componentVersion");
        final long numFiles = new Long(componentElement.getChildText("numFiles"));
        final String releaseFamily = componentElement.getChildText("releaseFamily");
        final String type = componentElement.getChildText("type");
        final long size = getSize(componentElement);
        final long uncompressedBytes = new Long(componentElement.getChildText("uncompressedBytes"));
        final Collection<String> componentFiles = new ArrayList<String>();
        componentFiles.add(componentFileName);

        // The file list starts with the component file and gains the manifest named by the
        // attribute. Example: <componentFileName manifest="m.xml">c.zip</componentFileName> gives
        // {"c.zip","m.xml"}.
        Element componentFileNameElement = componentElement.getChild("componentFileName");
        Attribute manifestAttribute = componentFileNameElement.getAttribute("manifest");
        if (manifestAttribute != null) {
            componentFiles.add(manifestAttribute.getValue());
        }

        final String locale = getLocale(componentElement);

        final String componentName = componentElement.getChildText("componentName");
        final ComponentData componentData = componentContainer
                .createComponent(getBackwardCompatibleComponentName(componentFileName, componentName),
                        componentVersion, locale, platformList);

        // The document is serialized again for every component in a componentData root.
        componentContainerHandler.addComponent(componentData, getXML(doc), componentFileName,
                componentBaseName, numFiles, releaseFamily, type, uncompressedBytes, size,
                componentFiles.toArray(new String[componentFiles.size()]));
    }

    private static String getBackwardCompatibleComponentName(final String componentFileName,
                                                             final String componentName) {
        // Without a <componentName>, the name is the file name minus its last extension. Example:
        // "a.tar.gz" gives "a.tar", and "lib.zip" gives "lib".
        if (componentName == null) {
            return FilenameUtils.removeExtension(componentFileName);
        }
        return componentName;
    }

    private static String getLocale(Element element) {
        String locale = element.getChildText("locale");
        // A missing locale becomes "", so components and dependencies always get a non-null
        // locale.
        if (locale == null) {
            locale = "";
        }
        return locale;
    }

    /**
     * Pretty format re-indents the tree, so the text can differ in whitespace from the original
     * bytes.
     */
    static String getXML(Document doc) throws IOException {
        StringWriter writer = new StringWriter();
        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());
        outputter.output(doc, writer);
        return writer.toString();
    }

    private static long getSize(Element element) {
        String sizeString = element.getChildText("size");
        // A missing size is treated as zero; present but non-numeric text throws
        // NumberFormatException.
        if (sizeString == null) {
            return 0L;
        } else {
            return new Long(sizeString);
        }
    }

    Product getCoreProductData(final Element productElement, final String arch)
            throws IOException {
        final String productName = productElement.getChildText("productName");
        // productNumber must parse as an int. Boolean.valueOf gives true only for "true" in any
        // case, and false when the element is missing or holds anything else.
        final int productID = new Integer(productElement.getChildText("productNumber"));
        final String productVersion = productElement.getChildText("productVersion");
        final boolean controllingProduct = Boolean.valueOf(productElement.getChildText("isControllingProduct"));
        final String releaseFamily = productElement.getChildText("releaseFamily");
        // Same fallback as mergeAdditionalProductData uses when <releaseDescription> is absent.
        String releaseDescription = "NO_DESCRIPTION";
        if (productElement.getChildText("releaseDescription") != null) {
            releaseDescription = productElement.getChildText("releaseDescription");
        }

        return productContainer.createProduct(productName, productID, productVersion,
                controllingProduct, arch, releaseFamily, releaseDescription);
    }

    @SuppressWarnings("unchecked")
    ComponentData[] getDependsOnComponents(final Element rootElement) {
        // The element must have a <dependsOn> child, or getChildren is called on null. Each
        // dependency's name loses its last extension. Example: <name>libx.zip</name> becomes
        // component name "libx".
        final Element dependsOn = rootElement.getChild("dependsOn");
        final Collection<ComponentData> dependsOnComponents = new ArrayList<ComponentData>();
        for (Element depElement : (List<Element>) dependsOn.getChildren()) {
            final String[] platformList = getPlatformListFromElement(depElement);
            final String name = depElement.getChildText("name");
            final String version = depElement.getChildText("version");
            final String locale = getLocale(depElement);
            final String componentName = FilenameUtils.removeExtension(name);
            dependsOnComponents.add(componentContainer.createComponent(componentName, version, locale, platformList));
        }
        return dependsOnComponents.toArray(new ComponentData[dependsOnComponents.size()]);
    }

    void mergeAdditionalProductData(final Product product, final Element productElement, final String arch)
            throws IOException {
        final String[] platformList = getPlatformListFromElement(productElement);
        final ComponentData[] componentData = getDependsOnComponents(productElement);

        final List<Product> requiredProducts = new ArrayList<Product>();
        Element requiredProductsElement = productElement.getChild("requiredProducts");
        // A <requiredProducts> child is required. Each of its children is read as a full core
        // product for this arch, so each needs a numeric productNumber.
        for (Object o : requiredProductsElement.getChildren()) {
            Element requiredProductElement = (Element) o;
            Product requiredProduct = getCoreProductData(requiredProductElement, arch);
            requiredProducts.add(requiredProduct);
        }
        String[] usageList = getUsageListFromElement(productElement);
        String releaseFamily = productElement.getChildText("releaseFamily");
        String releaseDescription = "NO_DESCRIPTION";
        if (productElement.getChildText("releaseDescription") != null) {
            releaseDescription = productElement.getChildText("releaseDescription");
        }

        productContainer.merge(product, componentData, requiredProducts.toArray(new Product[requiredProducts.size()]),
                platformList, usageList, releaseFamily, releaseDescription);
    }

    private static String[] getUsageListFromElement(Element element) {
        final Collection<String> usageList = new ArrayList<String>();
        Element installerUsage = element.getChild("installerUsage");
        // A missing <installerUsage> gives {"professional"}; one that is present but empty gives
        // an empty array.
        if (installerUsage == null) {
            // Backward-compatibility:
            usageList.add(INSTALLER_TYPE_PROFESSIONAL);
        } else {
            for (Object o : installerUsage.getChildren()) {
                Element usage = (Element) o;
                usageList.add(usage.getText());
            }
        }
        return usageList.toArray(new String[usageList.size()]);
    }

    @SuppressWarnings("unchecked")
    static String[] getPlatformListFromElement(final Element elem) {
        final Collection<String> platformList = new ArrayList<String>();
        final Element platformListE = elem.getChild("platformList");
        final String singlePlatform = elem.getChildText("platform");
        // <platformList> takes precedence over a single <platform>; with neither, the result is
        // empty. Example:
        // <platformList><platform>p1</platform><platform>p2</platform></platformList> gives
        // {"p1","p2"}.
        if (platformListE != null) {
            List<Element> platformElements = platformListE.getChildren("platform");
            for (Element platformEl : platformElements) {
                platformList.add(platformEl.getText());
            }
        } else if (singlePlatform != null) {
            platformList.add(singlePlatform);
        }

        return platformList.toArray(new String[platformList.size()]);
    }

}
