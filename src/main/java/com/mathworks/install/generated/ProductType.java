/*
 * JAXB binding of a product as a list of archive elements. The getter creates an empty list on its
 * first call, so it never returns null, and callers work on the live list itself.
 */
package com.mathworks.install.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "productType", propOrder = {"archive"})
public class ProductType {

    protected List<ArchiveType> archive;

    public List<ArchiveType> getArchive() {
        if (archive == null) {
            archive = new ArrayList<ArchiveType>();
        }
        return archive;
    }
}
