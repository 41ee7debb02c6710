package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

/**
 * The first overload serves installs and binds a component source. The second fills the containers
 * it is given.
 */
interface XMLParserFactory {

    /**
     * Create an installer version of the XMLParser.
     *
     * @param componentSourceProvider
     * @return XMLParser
     */
    XMLParser createParser(ComponentSourceProvider componentSourceProvider);

    /**
     * Create an uninstaller version of the XMLParser.
     *
     * @param productContainer
     * @param componentContainer
     * @return XMLParser
     */
    @SuppressWarnings("unused")
    XMLParser createParser(ProductContainer productContainer, ComponentContainer componentContainer);

}
