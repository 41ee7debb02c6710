package com.mathworks.install.command.doc;

import java.io.File;
import java.io.IOException;

/**
 * Sub-command run over the shared doc installation, e.g. the SearchIndexCommand.
 */
interface SharedDocSubCommand {
    /**
     * Build indexes for a non-empty set of products.
     * @param tocDir The directory with the top levels of the doc products.
     * @param installedDocList The structures that captures all the discovered
     * doc sets and relevant information, such as the directory of the search
     * index.
     * @throws IOException If there is a problem writing the indexes.
     * @throws InterruptedException If the search was interrupted.
     */
    void handleProductsFound(File tocDir, DocSetItemList installedDocList)
            throws IOException, InterruptedException;

    /**
     * Deal with the situation where no doc products were found. In this
     * situation, we no longer need to maintain an index for the missing files.
     * @param tocDir The directory with the top levels of the doc products.
     * @throws IOException If there is an issue removing the empty indexes.
     * @throws InterruptedException
     */
    void handleNoProducts(File tocDir) throws IOException, InterruptedException;
}
