/*
 * A list that ignores populate and always reports empty, with no locale suffixes and no items.
 * GenerateDocSetCommand passes it to the document builder to write a docset file holding only an
 * empty product-list.
 */
package com.mathworks.install.command.doc;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class EmptyDocSetItemList implements DocSetItemList {
    public void populate(File docRoot, DocDestination destination) throws IOException {}

    public Collection<String> getLocaleSuffixes() {
        return Collections.emptyList();
    }

    public boolean isEmpty() {
        return true;
    }

    public List<InstalledDocSetItem> getInstalledDocSetItems(Set<DocSetItemType> types) {
        return Collections.emptyList();
    }
}
