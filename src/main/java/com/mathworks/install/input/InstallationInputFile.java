/*
 * Declares an installer input file that can be parsed, where parsing may fail with I/O, XML or
 * JAXB errors.
 */
package com.mathworks.install.input;

import com.mathworks.install.XMLParseException;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public interface InstallationInputFile {
    File getFile();

    void parse() throws IOException, XMLParseException, JAXBException;
}
