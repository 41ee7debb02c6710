/*
 * Converts a DocSetItemList into a JDOM document rooted at documentation-set, with a format
 * element holding "doccenter". It then adds one list element per DocSetItemType, in enum
 * declaration order, with one child element per item. The document is built once in the
 * constructor, and getDocument returns that same instance.
 */
package com.mathworks.install.command.doc;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

class DocSetDocumentBuilder {
    private final Document document;

    DocSetDocumentBuilder(DocSetItemList docSetItemsList) {
        this.document = buildDocSetXmlDocument(docSetItemsList);
    }

    private static Document buildDocSetXmlDocument(DocSetItemList docSetItemsList) {
        Element root = new Element("documentation-set");
        Element formatElement = new Element("format");
        formatElement.setText("doccenter");
        root.addContent(formatElement);
        for (DocSetItemType type : DocSetItemType.values()) {
            List<InstalledDocSetItem> itemsForType = docSetItemsList.getInstalledDocSetItems(EnumSet.of(type));
            // product-list is always emitted, even when empty; addon-list appears only when
            // add-ons exist. For ADDON the list is named addon-list and its children are named
            // addon.
            if (type == DocSetItemType.PRODUCT || (itemsForType != null && !itemsForType.isEmpty())) {
                String listName = type.name().toLowerCase(Locale.ENGLISH);
                Element list = new Element(listName + "-list");
                for (InstalledDocSetItem item : itemsForType)
                    list.addContent(buildElement(item, listName));
                root.addContent(list);
            }
        }
        return new Document(root);
    }

    /**
     * Children appear in a fixed order: display-name, help-location, short-name, then
     * base-short-name only when the base name is non-empty.
     */
    private static Element buildElement(InstalledDocSetItem item, String listName) {
        Element product = new Element(listName);
        Element displayName = new Element("display-name");
        displayName.setText(item.getDisplayName());
        product.addContent(displayName);
        Element helpLocation = new Element("help-location");
        helpLocation.setText(item.getHelpLoc());
        product.addContent(helpLocation);
        Element shortName = new Element("short-name");
        shortName.setText(item.getShortName());
        product.addContent(shortName);
        String baseShortName = item.getBaseProductShortName();
        if (baseShortName != null && !baseShortName.isEmpty()) {
            Element baseProductShortName = new Element("base-short-name");
            baseProductShortName.setText(baseShortName);
            product.addContent(baseProductShortName);
        }
        return product;
    }

    Document getDocument() {
        return this.document;
    }
}
