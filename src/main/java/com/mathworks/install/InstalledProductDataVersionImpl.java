/*
 * Records and checks which usage an install folder was set up for, in appdata/version.xml, with
 * appdata/version.txt as an older fallback. validate compares the usage id the configuration gives
 * for this arch and these products with the recorded one, and throws
 * InvalidInstallationFolderException on a mismatch or on unreadable data. write replaces
 * version.xml with the current usage and then removes version.txt, so a folder moves to the XML
 * form after its first successful write.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class InstalledProductDataVersionImpl implements InstalledProductDataVersion {
    private static final String VERSION = "3.0";
    private static final String XML_FILE_NAME = "version.xml";
    private static final String ROOT_TAG = "installedProductData";
    private static final String VERSION_TAG = "version";
    private static final String USAGE_TAG = "usage";
    private static final String USAGE_ID = "id";
    private static final String USAGE_DISPLAYED_STRING = "displayedString";
    private static final String APPDATA = "appdata";

    private final InstallConfiguration installConfiguration;
    /**
     * Architecture string passed to every usage lookup, for both validation and writing.
     */
    private final String arch;
    
    @Inject
    public InstalledProductDataVersionImpl(
            InstallConfiguration installConfiguration,
            String arch){
        this.installConfiguration = installConfiguration;
        this.arch = arch;
    }
    
    @Override
    public void validate(
            File installDir,
            Product[] products) throws InvalidInstallationFolderException{
        File xmlFile = getXMLFile(installDir);
        File versionTxtFile = getVersionTxtFile(installDir);
        // The XML file takes precedence; version.txt is read only when version.xml is absent.
        if(xmlFile.exists()){
            validateXML(xmlFile, products);
        } else {
            validateVersionTxt(versionTxtFile, products);
        }
    }

    private static File getVersionTxtFile(File installDir) {
        return new File(getAppdataFolder(installDir), "version.txt");
    }

    private void validateVersionTxt(
            File txtFile, Product[] products) throws InvalidInstallationFolderException {
        try {
            // The text file carries only a version string; "1.0" ignoring case is accepted and
            // checked as the "professional" usage id, anything else is incompatible.
            if(isVersion1(FileUtils.readFileToString(txtFile))) {
                validateUsage(
                        installConfiguration, 
                        "professional",
                        InstutilResourceKeys.PROFESSIONAL_USAGE_STRING.getString(), products);
            } else {
                throwIncompatibleFolderException();
            }
        } catch (IOException e) {
            throwIncompatibleFolderException();
        }
    }

    private static void throwIncompatibleFolderException() throws InvalidInstallationFolderException {
        throw new InvalidInstallationFolderException(InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_VERSION.getString(InstutilResourceKeys.RELEASE.getString()));
    }

    /**
     * Only the usage element is compared; the version attribute written by createRootElement is
     * not read. Parse and read errors both become an incompatible-folder exception.
     */
    private void validateXML(File xmlFile, Product[] products) throws InvalidInstallationFolderException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(xmlFile);
            Element rootElement = getRootElement(fileInputStream);
            validateUsage(installConfiguration, rootElement, products);
        } catch (JDOMException e) {
            throwIncompatibleFolderException();
        } catch (IOException e) {
            throwIncompatibleFolderException();
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    private void validateUsage(InstallConfiguration installConfiguration, Element rootElement, Product[] products) throws InvalidInstallationFolderException {
        // Takes the id and displayed string from the usage child of the root; the displayed string
        // is used only in the error message.
        Element usageElement = rootElement.getChild(USAGE_TAG);
        String usageId = usageElement.getAttributeValue(USAGE_ID);
        String usageString = usageElement.getAttributeValue(USAGE_DISPLAYED_STRING);
        validateUsage(installConfiguration, usageId, usageString, products);
    }

    private static Element getRootElement(FileInputStream fileInputStream) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // reject DOCTYPE declarations so no external entities are resolved
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = builder.build(fileInputStream);
        return doc.getRootElement();
    }
    
    private void validateUsage(
            InstallConfiguration installConfiguration,
            String usageId,
            String usageString,
            Product[] products) throws InvalidInstallationFolderException {
        // Ids are compared ignoring case; on a mismatch the message pairs the configured displayed
        // string with the recorded one, so the user sees both usages.
        if(!(installConfiguration.getUsageId(arch, products).equalsIgnoreCase(usageId))){
            throw new InvalidInstallationFolderException(
                    InstallResourceKeys.ERROR_INCOMPATIBLE_FILE_LIST_USAGE.getString(installConfiguration.getUsageString(arch, products), usageString));
        }
    }

    private static boolean isVersion1(String version) {
        return version.equalsIgnoreCase("1.0");
    }

    private static File getXMLFile(File installDir) {
        return new File(getAppdataFolder(installDir), XML_FILE_NAME);
    }

    @Override
    public void write(
            File installDir,
            Product[] products) throws IOException {
        // Creating appdata first lets the stream open in a folder without it; version.txt is
        // deleted only after writeXML returns, so a failed write leaves the older record in place.
        createAppdataFolderIfNecessary(installDir);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = createXMLOutputStream(installDir);
            writeXML(installConfiguration, fileOutputStream, products);
            deleteVersionTxtFileIfNecessary(installDir);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    private static void deleteVersionTxtFileIfNecessary(
            File installDir) throws IOException {
        File versionTxtFile = getVersionTxtFile(installDir);
        if(versionTxtFile.exists()) {
            FileUtils.forceDelete(versionTxtFile);
        }
    }

    private static FileOutputStream createXMLOutputStream(
            File installDir) throws FileNotFoundException {
        File xmlFile = getXMLFile(installDir);
        // The file is made writable first so an existing read-only version.xml can be overwritten;
        // the result of setWritable is not checked, and a failure surfaces as
        // FileNotFoundException when opening.
        xmlFile.setWritable(true);
        return new FileOutputStream(xmlFile);
    }

    private static void createAppdataFolderIfNecessary(File installDir) {
        File appdataDirectory = getAppdataFolder(installDir);
        appdataDirectory.mkdirs();
    }

    private void writeXML(
            InstallConfiguration installConfiguration, 
            FileOutputStream fileOutput,
            Product[] products) throws IOException {
        // Output is pretty-printed, shaped as an installedProductData root with version "3.0"
        // holding one usage element with id and displayedString attributes.
        final Document doc = new Document(createXMLContent(installConfiguration, products));
        final XMLOutputter fmt = new XMLOutputter();
        fmt.setFormat(Format.getPrettyFormat());
        fmt.output(doc, fileOutput);
    }

    private Element createXMLContent(
            InstallConfiguration installConfiguration, 
            Product[] products) {
        return createRootElement(createUsageElement(installConfiguration, products));
    }

    private Element createUsageElement(
            InstallConfiguration installConfiguration, 
            Product[] products) {
        Element usageElement = new Element(USAGE_TAG);
        usageElement.setAttribute(USAGE_ID, installConfiguration.getUsageId(arch, products));
        usageElement.setAttribute(USAGE_DISPLAYED_STRING, installConfiguration.getUsageString(arch, products));
        return usageElement;
    }
    

    private static Element createRootElement(Element usageElement) {
        Element installedProductData = new Element(ROOT_TAG);
        installedProductData.setAttribute(VERSION_TAG, VERSION);
        installedProductData.addContent(usageElement);
        return installedProductData;
    }
    
    private static File getAppdataFolder(
            File installDir) {
        return new File(installDir, APPDATA);
    }
    
}
