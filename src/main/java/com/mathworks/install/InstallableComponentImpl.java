/*
 * Wraps one component so it is downloaded and then extracted through a ComponentSourceProvider,
 * each at most once per instance. download fetches fileName and confirms the observers, and on
 * IOException it retries through the flow control handler. install opens the provider, tries each
 * source id until one extracts, and always closes the provider. The downloaded flag also drives
 * getRemainingDownloadSize.
 */
package com.mathworks.install;

import com.mathworks.install.archive.MissingEntryException;
import com.mathworks.install.input.ComponentSource;
import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;

class InstallableComponentImpl implements InstallableComponent {

    private final ComponentData compData;
    private final String fileName;
    private final String[] componentSourceIds;
    private final String xml;
    private final String type;
    private final long uncompressedBytes;
    private final long size;
    private final ComponentSourceProvider componentSourceProvider;
    /**
     * Set only after a successful download; once true, download does nothing and the remaining
     * size is 0.
     */
    private boolean downloaded;
    private boolean installed;

    InstallableComponentImpl(final ComponentData compData, final String xml, final String fileName, final String type, final long uncompressedBytes,
            final long size,
            final ComponentSourceProvider componentSourceProvider, final String... componentSourceIds) {
        this.compData = compData;
        this.xml = xml;
        this.fileName = fileName;
        this.type = type;
        this.uncompressedBytes = uncompressedBytes;
        this.size = size;
        this.componentSourceProvider = componentSourceProvider;
        // The varargs array is cloned so later changes by the caller can't alter the source ids or
        // their order.
        this.componentSourceIds = componentSourceIds.clone();
    }

    @Override
	public String getType() {
        return type;
    }

    @Override
	public long getUncompressedBytes() {
        return uncompressedBytes;
    }

    @Override
	public ComponentData getComponentData() {
        return compData;
    }


    @Override
	public void download(final File parentDir, final InstallFlowControlHandler handler, final IOObserver observer, final InstallStatusObserver... obs) throws IOException, InterruptedException {
        if (!downloaded) {
            try {
                componentSourceProvider.download(parentDir, fileName, getComponentData(), size, xml, observer);
                for (final InstallStatusObserver deltaObs : obs) {
                    deltaObs.confirm();
                }
                downloaded = true;
            } catch (final IOException e) {
                // On IOException the handler decides. If it accepts, the observers are reset and
                // the download is retried by a recursive call, one stack frame per retry;
                // otherwise the original exception is rethrown. InterruptedException is never
                // retried.
                if (handler.shouldRetry(InstallResourceKeys.EXTRACT_TITLE.getString(),
                        InstallResourceKeys.DOWNLOAD_RETRY_MESSAGE.getString(fileName, e.getMessage()), e)) {
                    for (final InstallStatusObserver deltaObs : obs) {
                        deltaObs.reset();
                    }
                    download(parentDir, handler, observer, obs);

                } else {
                    throw e;
                }
            }
        }
    }

    @Override
	public void install(final File destDir, final File parentDir, final InstallFlowControlHandler handler, final InstallStatusObserver... obs)
            throws IOException, InterruptedException {
        if (!installed) {
            try {
                componentSourceProvider.open();
                ComponentSource source = null;
                // Ids are tried in the order given. MissingEntryException moves on to the next id,
                // while any other exception leaves the loop and propagates.
                for (final String componentSourceId : componentSourceIds) {
                    try {
                        source = componentSourceProvider.getComponentSource(parentDir, componentSourceId, getComponentData());
                        for (final InstallStatusObserver deltaObs : obs) {
                            deltaObs.addComponent(getComponentData().getName());
                        }
                        source.extract(destDir, handler, obs);
                        installed = true;
                        break;
                    } catch (final MissingEntryException _ignored) {
                    }
                }
                // Reached with installed still false when every id was missing or the id list was
                // empty.
                if (!installed) {
                    throw new MissingEntryException(fileName);
                }
            } finally {
                // Closing in finally matches the open above even when extraction throws.
                componentSourceProvider.close();
            }
        }
    }

    @Override
	public long getRemainingDownloadSize() {
        return downloaded ? 0 : getDownloadSize();
    }

    @Override
	public long getDownloadSize() {
        // Passes the stored size to the provider, so the reported figure is whatever the provider
        // derives from it.
        return componentSourceProvider.getDownloadSize(size);
    }

    @Override
    public String getXML() {
        return xml;
    }
}
