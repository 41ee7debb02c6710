/*
 * Contract for the doc set items found under a doc root. Callers call populate for a destination
 * first, then query emptiness, locale suffixes and the items of chosen types.
 */
package com.mathworks.install.command.doc;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

interface DocSetItemList {
    public static final String PRODUCT_PROPERTIES_FILE_NAME = "doccenter.properties";

    void populate(File docRoot, DocDestination destination) throws IOException;

    Collection<String> getLocaleSuffixes();

    boolean isEmpty();

    List<InstalledDocSetItem> getInstalledDocSetItems(Set<DocSetItemType> types);
}
