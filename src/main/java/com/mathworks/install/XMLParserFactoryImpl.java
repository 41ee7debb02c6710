/*
 * Builds XMLParserImpl instances that share the injected parse strategy. The two public methods
 * differ only in the component handler they wrap: an installer handler tied to a component source
 * provider, or an uninstaller handler. Each call returns a new parser.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.input.ComponentSourceProvider;

final class XMLParserFactoryImpl implements XMLParserFactory {

    private final ProductContainer productContainer;
    private final ComponentContainer componentContainer;
    private final XMLParseStrategy xmlParseStrategy;
    @Inject
    XMLParserFactoryImpl(final ProductContainer productContainer, final ComponentContainer componentContainer,
                         final XMLParseStrategy xmlParseStrategy){
        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
        this.xmlParseStrategy = xmlParseStrategy;
    }

    @Override
    public XMLParser createParser(ComponentSourceProvider componentSourceProvider) {
        // The installer handler is built around the injected component container, the same one the
        // new parser writes components into.
        return createParser(productContainer, componentContainer,
                new InstallerComponentContainerHandler(componentContainer, componentSourceProvider), xmlParseStrategy);
    }

    @Override
    public XMLParser createParser(ProductContainer productContainer, ComponentContainer componentContainer) {
        // Uses the containers passed in, not the injected ones, and wraps the given component
        // container, so the handler and the parser share it.
        return createParser(productContainer, componentContainer, new UninstallerComponentContainerHandler(componentContainer), xmlParseStrategy);
    }

    private static XMLParserImpl createParser(ProductContainer productContainer, ComponentContainer componentContainer,
                                              ComponentContainerHandler componentContainerHandler, XMLParseStrategy xmlParseStrategy) {
        return new XMLParserImpl(productContainer, componentContainer, componentContainerHandler, xmlParseStrategy);
    }
}
