/*
 * Declares the record of installed products under an install directory. It covers loading all data
 * from a base directory, recording and removing product, component and file-list data, and writing
 * contents data for a MATLAB root. It also answers queries about installable products, non-shared
 * files, file counts and file ownership.
 */
package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

interface InstalledProductData {
    /**
     * Declared to fail with XML parsing, task execution and interruption errors as well as IO
     * errors.
     */
    void loadAllData(File baseDir) throws IOException, XMLParseException, ExecutionException, InterruptedException;

    void writeContentsData(File matlabRoot, Product[] mathWorksProducts) throws IOException;

    void installProductFileData(String key, String installDir, String[] inputContents) throws IOException;

    void installComponentFileData(String nameVersionAndArch, String installDir, String inputContents) throws IOException;

    void installFileListData(Set<String> relativePaths, String nameVersionAndArch, String installDir) throws IOException;

    InstallableProduct[] getInstallableProds(File baseDirectory);

    String[] getNonSharedFiles(String nameAndVersion, String installDir);

    void removeComponent(String nameVersionAndArch, String installDir) throws IOException;

    void removeProduct(String nameAndVersion, String installDir) throws IOException;

    long getTotalFileCount(String[] componentNameVersionArchs, String architecture);

    OwningProductResponse getOwningFiles(File matlabRoot, String[] filesToOwn);
}
