/*
 * Item kinds; declaration order sets the order of list elements in the generated document.
 */
package com.mathworks.install.command.doc;

enum DocSetItemType {
    PRODUCT, ADDON;
}
