/*
 * Writes a pretty-printed docset.xml under the doc root from the item list via
 * DocSetDocumentBuilder. File access goes through DocSetFileIO, which the second constructor lets
 * callers replace. When no products are found, writeEmptyFile chooses between writing a file with
 * only an empty product-list and deleting any existing file.
 */
package com.mathworks.install.command.doc;

import com.mathworks.instutil.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

class GenerateDocSetCommand implements SharedDocSubCommand {
    private static final String DOCSET_FILE_NAME = "docset.xml";

    private final DocSetFileIO docSetFileIo;

    private final boolean writeEmptyFile;

    GenerateDocSetCommand(IO io, boolean writeEmptyFile) {
        this(new DefaultDocSetFileIO(io), writeEmptyFile);
    }

    GenerateDocSetCommand(DocSetFileIO docSetFileIo, boolean writeEmptyFile) {
        this.docSetFileIo = docSetFileIo;
        this.writeEmptyFile = writeEmptyFile;
    }

    public void handleProductsFound(File docroot, DocSetItemList docSetItemList) throws InterruptedException, IOException {
        buildDocSet(docroot, docSetItemList);
    }

    public void handleNoProducts(File docRoot) throws IOException, InterruptedException {
        if (this.writeEmptyFile) {
            buildDocSet(docRoot, new EmptyDocSetItemList());
        } else {
            this.docSetFileIo.deleteDocsetFile(docRoot);
        }
    }

    /**
     * Any old file is deleted first. If opening or writing the stream throws IOException, the
     * partial file is deleted and the exception rethrown, so a failed run leaves no docset.xml.
     */
    private void buildDocSet(File docroot, DocSetItemList docSetItemList) throws InterruptedException, IOException {
        this.docSetFileIo.deleteDocsetFile(docroot);
        Document doc = (new DocSetDocumentBuilder(docSetItemList)).getDocument();
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        try (OutputStream outputStream = this.docSetFileIo.getDocSetFileOutputStream(docroot)) {
            outputter.output(doc, outputStream);
        } catch (IOException e) {
            this.docSetFileIo.deleteDocsetFile(docroot);
            throw e;
        }
    }

    static class DefaultDocSetFileIO implements DocSetFileIO {
        private final IO io;

        DefaultDocSetFileIO(IO io) {
            this.io = io;
        }

        /**
         * Deletes only when the file exists as a regular file; otherwise this is a no-op.
         */
        public void deleteDocsetFile(File docroot) {
            File file = new File(docroot, DOCSET_FILE_NAME);
            if (this.io.isFile(file))
                this.io.deleteFile(file);
        }

        public OutputStream getDocSetFileOutputStream(File docroot) throws IOException {
            File docSetFile = new File(docroot, DOCSET_FILE_NAME);
            // FileOutputStream creates or truncates the file and throws FileNotFoundException if
            // docroot does not exist; buildDocSet catches that as an IOException.
            return new FileOutputStream(docSetFile);
        }
    }

    static interface DocSetFileIO {
        void deleteDocsetFile(File docroot);

        OutputStream getDocSetFileOutputStream(File docroot) throws IOException;
    }
}
