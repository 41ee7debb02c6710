/*
 * JAXB binding of product data as a list of product elements. The getter creates an empty list on
 * its first call, so it never returns null, and callers work on the live list itself.
 */
package com.mathworks.install.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "productDataType", propOrder = {"product"})
public class ProductDataType {

    protected List<ProductType> product;

    public List<ProductType> getProduct() {
        if (product == null) {
            product = new ArrayList<ProductType>();
        }
        return product;
    }
}
