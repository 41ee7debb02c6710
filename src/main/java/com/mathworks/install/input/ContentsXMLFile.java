/*
 * Input whose file is the contents XML itself. Every entry it names resolves to a file in the same
 * directory, opened on demand, so open, close, addComponent and download do nothing. The contents
 * entry is the file's own name, so parse reads this very file.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.archive.MissingEntryException;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

final class ContentsXMLFile extends AbstractInstallationInputFile {

    ContentsXMLFile(File file, XMLInstallationFileParser xmlInstallationFileParser, ComponentSourceFactory componentSourceFactory) {
        super(file, xmlInstallationFileParser, componentSourceFactory);
    }

    @Override
    public void open() throws IOException {
    }

    @Override
    public void close() {
    }

    @Override
    public void addComponent(String source) {
    }

    @Override
    public void download(File root, String filename, ComponentData component, long size, String xml, IOObserver observer) throws IOException, InterruptedException {
    }

    @Override
    protected InputStream getInputStream(String entry) throws IOException {
        File file = getFileFor(entry);
        try {
            return FileUtils.openInputStream(file);
        } catch (FileNotFoundException e) {
            // FileUtils.openInputStream throws FileNotFoundException for a missing file. Turning
            // it into MissingEntryException lets parse treat a missing contents file as empty and
            // gives the same error type as archive-backed inputs.
            throw new MissingEntryException(entry);
        }
    }

    private File getFileFor(String entry) {
        return new File(getFile().getParentFile(), entry);
    }

    @Override
    protected InputStreamProvider getInputStreamProvider(String entry) {
        return new FileInputStreamProvider(getFileFor(entry));
    }

    @Override
    protected String getContentsEntry() {
        return getFile().getName();
    }
}
