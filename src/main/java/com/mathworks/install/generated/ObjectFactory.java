package com.mathworks.install.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB factory of the installer download data ({@code installerdata.xml}), whose root element is
 * {@code downloadData}.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName DOWNLOAD_DATA_QNAME = new QName("", "downloadData");

    public DownloadDataType createDownloadDataType() {
        return new DownloadDataType();
    }

    @XmlElementDecl(namespace = "", name = "downloadData")
    public JAXBElement<DownloadDataType> createDownloadData(DownloadDataType value) {
        return new JAXBElement<DownloadDataType>(DOWNLOAD_DATA_QNAME, DownloadDataType.class, null, value);
    }
}
