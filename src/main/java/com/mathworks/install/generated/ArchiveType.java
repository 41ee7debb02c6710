/*
 * JAXB binding of an archive element. Field access maps the child elements name, platform, size
 * and uncompressedSize, in that order, straight onto the fields, which have getters only. An
 * absent size element leaves the field at 0.
 */
package com.mathworks.install.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "archiveType", propOrder = {"name", "platform", "size", "uncompressedSize"})
public class ArchiveType {

    protected String name;
    protected String platform;
    protected long size;
    protected long uncompressedSize;

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public long getSize() {
        return size;
    }

    public long getUncompressedSize() {
        return uncompressedSize;
    }
}
