/*
 * Parses one component's installed XML files and, after each successful parse, loads that
 * component's serialized file list from under the root folder into a shared map keyed by component
 * name. A missing XML file puts an empty set in that map instead.
 */
package com.mathworks.install;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ComponentFileListParser extends AbstractFileListParser {
    private final String matlabRoot;
    private final Map<String, List<String>> installedComponentContents;
    private final Map<String, Set<String>> componentToFileListMap;

    ComponentFileListParser(final String component, final String matlabRoot, final XMLParserFactory xmlParserFactory, final ProductContainer productContainer, final ComponentContainer componentContainer, 
            final Map<String, List<String>> installedComponentContents, final Map<String, Set<String>> componentToFileListMap, final String arch) {
        super(xmlParserFactory, productContainer, componentContainer, component, arch);
        this.matlabRoot = matlabRoot;
        this.installedComponentContents = installedComponentContents;
        this.componentToFileListMap = componentToFileListMap;

    }
    
    protected void handleFileNotFoundException() {
        componentToFileListMap.put(name, new HashSet<String>()); // Some products might not have a filelist
    }
    
    @SuppressWarnings("unchecked")
    protected void doAdditionalWork() throws IOException {
        // Called once per successfully parsed XML file, so with several files each put replaces
        // the previous set and the last load wins.
        final Set<String> fileList = (Set<String>) InstalledProductDataImpl.deserializeData(
                InstalledProductDataImpl.getFileListFile(name, matlabRoot));
        componentToFileListMap.put(name, fileList);
    }
    @Override
    protected Map<String, List<String>> getContentsMap() {
        return installedComponentContents;
    }
}
