/*
 * Runnable parse task whose I/O or XML failure is read back afterwards.
 */
package com.mathworks.install;

import java.io.IOException;

interface FileListParser extends Runnable {
    IOException getIOException();

    XMLParseException getXMLParseException();
}
