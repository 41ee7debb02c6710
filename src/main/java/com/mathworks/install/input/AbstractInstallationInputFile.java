/*
 * Base for installation inputs whose components are listed in a contents XML entry. parse opens
 * the source, reads the contents entry named by the subclass, and records the component-file and
 * manifest names. It then reads each definition entry and closes the source. getComponentSource
 * later maps a requested name to an archive or manifest source by checking those recorded lists,
 * so parse must run first. Subclasses supply open, close and the way an entry name becomes a
 * stream.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.install.InputStreamProvider;
import com.mathworks.install.XMLParseException;
import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.io.IOUtils;

abstract class AbstractInstallationInputFile implements InstallationInputFile, ComponentSourceProvider {

    private final File file;
    protected final XMLInstallationFileParser xmlInstallationFileParser;
    private final ComponentSourceFactory componentSourceFactory;
    protected Collection<String> componentFiles = new ArrayList<String>();
    protected Collection<String> manifests = new ArrayList<String>();

    AbstractInstallationInputFile(File file, XMLInstallationFileParser xmlInstallationFileParser, ComponentSourceFactory componentSourceFactory) {
        this.file = file;
        this.xmlInstallationFileParser = xmlInstallationFileParser;
        this.componentSourceFactory = componentSourceFactory;
    }

    @Override
    public final File getFile() {
        return file;
    }

    @Override
    public final ComponentSource getComponentSource(File root, String componentFile, ComponentData component) throws IOException {
        // Component files are checked before manifests, so a name in both lists becomes an archive
        // source. A name in neither list raises MissingEntryException.
        if (componentFiles.contains(componentFile)) {
            return componentSourceFactory.createArchiveComponentSource(getInputStream(componentFile));
        }
        if (manifests.contains(componentFile)) {
            return componentSourceFactory.createManifestComponentSource(getInputStream(componentFile));
        }
        throw new MissingEntryException(componentFile);
    }

    protected abstract InputStream getInputStream(String entry) throws IOException;

    @Override
    public long getDownloadSize(long compressedSize) {
        // Components are read from local input, so nothing needs downloading and the size is zero
        // whatever the compressed size.
        return 0L;
    }

    @Override
    public void parse() throws IOException, XMLParseException {
        open();
        InputStream contentsStream = null;
        try {
            // A subclass reports an absent contents entry as MissingEntryException. The catch
            // below then lets parse finish with empty lists.
            contentsStream = getInputStream(getContentsEntry());
            Contents contents = xmlInstallationFileParser.parseContents(contentsStream);
            componentFiles.addAll(Arrays.asList(contents.getComponentFiles()));
            manifests.addAll(Arrays.asList(contents.getManifests()));
            readInDefinitions(contents.getDefinitions());
        } catch (MissingEntryException e) {
            // no contents entry, nothing to parse
        } finally {
            // closeQuietly accepts null, which covers the case where getInputStream threw before
            // contentsStream was assigned.
            IOUtils.closeQuietly(contentsStream);
            close();
        }
    }

    protected void readInDefinitions(String[] entries) throws IOException, XMLParseException {
        // Every definition is attempted even after one fails to parse. Only the last
        // XMLParseException is rethrown once the loop ends, while an IOException stops the loop at
        // once.
        XMLParseException parseException = null;
        for (String entry : entries) {
            try {
                // A provider is passed instead of an open stream, with this object as the
                // ComponentSourceProvider for the definition.
                xmlInstallationFileParser.readInDefinition(getInputStreamProvider(entry), this);
            } catch (XMLParseException e) {
                parseException = e;
            }
        }
        if (parseException != null) {
            throw parseException;
        }
    }

    protected abstract InputStreamProvider getInputStreamProvider(String entry);

    protected abstract String getContentsEntry();
}
