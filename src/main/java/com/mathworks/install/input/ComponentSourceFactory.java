/*
 * Wraps an open stream as a ComponentSource, either an archive to extract or a manifest.
 */
package com.mathworks.install.input;

import java.io.InputStream;

interface ComponentSourceFactory {
    ComponentSource createArchiveComponentSource(InputStream archiveStream);

    ComponentSource createManifestComponentSource(InputStream manifestStream);
}
