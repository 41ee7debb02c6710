/*
 * Parser for installed-product file lists that reuses AbstractFileListParser's run as is. It takes
 * no action for a missing file or in the extra-work step, and hands the base class the contents
 * map supplied at construction.
 */
package com.mathworks.install;

import java.util.List;
import java.util.Map;

class ProductFileListParser extends AbstractFileListParser {
    private final Map<String, List<String>> installedProductContents;

    ProductFileListParser(final String architecture,
                          final XMLParserFactory parserFactory,
                          final ProductContainer productContainer,
                          final ComponentContainer componentContainer,
                          final Map<String, List<String>> installedProductContents,
                          final String installDirectory) {
        super(parserFactory, productContainer, componentContainer, architecture, installDirectory);
        this.installedProductContents = installedProductContents;
    }

    public void run() {
        super.run();
    }

    /**
     * Empty, so a file-not-found case reported by the base class leads to no action here.
     */
    protected void handleFileNotFoundException() {
    }


    protected void doAdditionalWork() {
    }

    /**
     * Returns the caller's map itself, not a copy, so the parser and the caller share one
     * instance.
     */
    protected Map<String, List<String>> getContentsMap() {
        return installedProductContents;
    }
}
