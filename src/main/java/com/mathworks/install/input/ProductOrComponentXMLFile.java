/*
 * Parses a product or component XML file from disk and serves its component data from a sibling
 * file with the same path and an ".enc" extension. parse gives the parser a file-backed stream
 * provider and an anonymous ComponentSourceProvider. open must run before getComponentSource,
 * which wraps the open stream in an archive component source, and close releases the stream. The
 * download size is zero and downloading does nothing.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

final class ProductOrComponentXMLFile implements InstallationInputFile {

    private final File file;
    /**
     * Not final, although only the constructor assigns it.
     */
    private XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceFactory componentSourceFactory;

    ProductOrComponentXMLFile(File file, XMLInstallationFileParser xmlInstallationFileParser, ComponentSourceFactory componentSourceFactory) {
        this.file = file;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceFactory = componentSourceFactory;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void parse() throws IOException, XMLParseException {
        final InputStreamProvider inputStreamProvider = new FileInputStreamProvider(file);
        xmlInstallationFileParser.readInDefinition(inputStreamProvider, new ComponentSourceProvider() {

            // Null until open is called, so calling getComponentSource before open passes null to
            // the factory.
            private FileInputStream fileInputStream;

            @Override
            public void open() throws IOException {
                // removeExtension drops only the last extension, so /p/comp.xml becomes
                // /p/comp.enc.
                fileInputStream = new FileInputStream(FilenameUtils.removeExtension(file.getAbsolutePath()).concat(".enc"));
            }

            @Override
            public ComponentSource getComponentSource(File resourceDestinationDirectory, String componentName,
                                                      ComponentData componentData) throws IOException {
                // Every call wraps the same stream object that open created.
                return componentSourceFactory.createArchiveComponentSource(fileInputStream);

            }

            @Override
            public void close() {
                // closeQuietly ignores a null stream and any error while closing.
                IOUtils.closeQuietly(fileInputStream);
            }

            @Override
            public long getDownloadSize(long fileSize) {
                return 0;
            }

            @Override
            public void addComponent(String componentName) {

            }

            @Override
            public void download(File resourceDestinationDirectory, String componentName, ComponentData componentData,
                                 long size, String xml, final IOObserver ioObserver) throws IOException,
                    InterruptedException {

            }
        });
    }
}
