package com.mathworks.install;

import java.io.IOException;

/**
 * Utility to parse XML input files.
 */
interface XMLParser {

    /**
     * Parses one definition document and registers its products or components for the given
     * architecture.
     */
    void parse(byte[] definition, String architecture) throws IOException, XMLParseException;

}
