/*
 * JAXB binding of the download data root, holding one productData element. The getter returns null
 * when that element was absent.
 */
package com.mathworks.install.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "downloadDataType", propOrder = {"productData"})
public class DownloadDataType {

    protected ProductDataType productData;

    public ProductDataType getProductData() {
        return productData;
    }
}
