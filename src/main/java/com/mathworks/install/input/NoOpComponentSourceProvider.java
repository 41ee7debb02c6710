package com.mathworks.install.input;

import com.mathworks.install.ComponentData;
import com.mathworks.install.archive.MissingEntryException;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;

/**
 * A ComponentSourceProvider with nothing to provide. Every component lookup fails with a
 * MissingEntryException naming the component, the download size is always zero, and opening,
 * closing, registering and downloading do nothing.
 */
public final class NoOpComponentSourceProvider implements ComponentSourceProvider {
    @Override
    public void open() throws IOException {

    }

    @Override
    public ComponentSource getComponentSource(File resourceDestinationDirectory, String componentName,
                                              ComponentData componentData) throws IOException {
        // Throwing here, instead of returning null, makes each request fail at the lookup itself.
        throw new MissingEntryException(componentName);
    }

    @Override
    public void close() {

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
}
