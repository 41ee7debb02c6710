/*
 * Declares an XML parser that reads a contents listing from a stream, and reads a definition from
 * a stream provider together with a ComponentSourceProvider.
 */
package com.mathworks.install.input;

import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;

import java.io.IOException;
import java.io.InputStream;

public interface XMLInstallationFileParser {
    Contents parseContents(InputStream stream) throws IOException, XMLParseException;

    void readInDefinition(InputStreamProvider inputStreamProvider,
                          ComponentSourceProvider componentSourceProvider) throws IOException, XMLParseException;
}
