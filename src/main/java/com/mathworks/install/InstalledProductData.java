package com.mathworks.install;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

interface InstalledProductData {
    void loadAllData(File baseDir) throws IOException, XMLParseException, ExecutionException, InterruptedException;

    void writeContentsData(File matlabRoot, Product[] mathWorksProducts) throws IOException;

    void installProductFileData(String productName, String release, String[] fileList) throws IOException;

    void installComponentFileData(String productName, String version, String componentName) throws IOException;

    void installFileListData(Set<String> fileList, String productName, String version) throws IOException;

    InstallableProduct[] getInstallableProds(File baseDirectory);

    String[] getNonSharedFiles(String productName, String prodVersion);

    void removeComponent(String componentName, String currentRelease) throws IOException;

    void removeProduct(String productName, String prodVersion) throws IOException;

    long getTotalFileCount(String[] files, String currentRelease);

    OwningProductResponse getOwningFiles(File matlabRoot, String[] filesToOwn);
}
