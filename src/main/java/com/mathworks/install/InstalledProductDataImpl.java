/*
 * Keeps the install folder's record of which products and components are installed, which metadata
 * XML files belong to each, and which relative files each component owns, all under the appdata
 * folder. loadAllData reads the serialized product and component contents maps, then parses each
 * listed entry on the executor, sharing the synchronized maps with those parsers. The install and
 * remove methods change only memory: new XML payloads go into filesToWrite and obsolete files into
 * filesToDelete. writeContentsData then applies the queued deletions, serializes the maps and
 * manifests, and writes the version record, so it must follow the mutating calls to make them
 * durable.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

final class InstalledProductDataImpl implements InstalledProductData{
    private static final String APPDATA = "appdata";
    private static final String PRODUCT_CONTENTS_NAME = "prodcontents.bin";
    private static final String COMPONENT_CONTENTS_NAME = "compcontents.bin";
    private static final String PRODUCTS = "products";
    private static final String COMPONENTS = "components";
    private static final String FILES = "files";
    private static final String[] EMPTY_STRING_ARRAY = new String[]{};

    /**
     * Keys are product name, version and arch joined by spaces; values are the paths of that
     * product's XML files, absolute while in memory after loading or installing, and trimmed
     * relative to the install folder once written.
     */
    private Map<String,List<String>> installedProductContents = Collections.synchronizedMap(new HashMap<String,List<String>>());
    /**
     * Same shape as the product map, keyed by the component's name, version and arch string.
     */
    private Map<String,List<String>> installedComponentContents = Collections.synchronizedMap(new HashMap<String,List<String>>());
    /**
     * Maps a component key to its file paths relative to the install folder; each entry is written
     * to its own manifest under appdata/files, and a key may be the bare component name, which
     * getComponentToFileListMapKey tries first.
     */
    private Map<String, Set<String>> componentToFileListMap = Collections.synchronizedMap(new HashMap<String,Set<String>>());
    /**
     * XML payloads queued by the install methods, keyed by destination file; written and cleared
     * by writeOutFiles.
     */
    private Map<File,String> filesToWrite = Collections.synchronizedMap(new HashMap<File,String>());
    /**
     * Files queued by removeEntry and removeComponent; deleted and cleared at the start of
     * writeContentsData.
     */
    private List<File> filesToDelete = Collections.synchronizedList(new ArrayList<File>());
    
    private final ProductContainer prodContainer;
    private final ComponentContainer compContainer;
    private final XMLParserFactory parserFactory;
    private final ExecutorService executor;
    private final Platform platform;
    private final InstalledProductDataVersion installedProductDataVersion;
    private final IO io;

    @Inject
    InstalledProductDataImpl(
            ProductContainer prodContainer,
            ComponentContainer compContainer,
            XMLParserFactory parserFactory,
            ExecutorService executor,
            Platform platform, 
            InstalledProductDataVersion installedProductDataVersion, 
            IO io) {
        this.prodContainer = prodContainer;
        this.compContainer = compContainer;
        this.parserFactory = parserFactory;
        this.executor = executor;
        this.platform = platform;
        this.installedProductDataVersion = installedProductDataVersion;
        this.io = io;
    }
    
    @Override
    public final void loadAllData(
            File installDir) 
    throws IOException, XMLParseException, ExecutionException, InterruptedException {
        // Each submitted parse task is paired with its parser so that errors the parser records
        // can be rethrown once its future completes.
        final Map<Future<?>, FileListParser> futureParsers = new HashMap<Future<?>, FileListParser>();
        final File appdataFolder = new File(installDir, APPDATA);
        // Product and component parsing are both submitted before any wait, so both groups of
        // tasks run concurrently on the executor.
        startLoadingProductData(futureParsers, installDir.getAbsolutePath());
        startLoadingComponentAndFileData(installDir, futureParsers, appdataFolder);
        blockUntilLoadingIsComplete(futureParsers);
    }

    @Override
    public final void writeContentsData(
            File installDir,
            Product[] productsToBeInstalled) throws IOException {
        // Deletions run before any writes: removeComponent queues the same manifest path that
        // getFileListFile gives for its key, so if that key is installed again its new manifest,
        // written below, must not be removed afterwards.
        for(File fileToDelete : filesToDelete) {
            io.deleteFile(fileToDelete);
        }
        filesToDelete.clear();
        final File appdata = new File(installDir, APPDATA);
        // Both contents maps are stored with paths trimmed relative to the install folder; an
        // empty map deletes its old file instead of writing one.
        writeContentsTo(appdata, PRODUCT_CONTENTS_NAME, installedProductContents, installDir.getAbsolutePath());
        writeContentsTo(appdata, COMPONENT_CONTENTS_NAME, installedComponentContents, installDir.getAbsolutePath());
        writeOutFiles();
        // Each component gets its own manifest; manifests of removed components were already
        // queued for deletion above.
        for (String key : componentToFileListMap.keySet()) {
            serializeData(getFileListFile(key, installDir.getAbsolutePath()), componentToFileListMap.get(key));
        }
        // With no products recorded the whole appdata folder is removed; otherwise the version
        // record is refreshed for the products being installed.
        if(installedProductContents.isEmpty()) {
            io.deleteDirectory(appdata);
        } else {
            installedProductDataVersion.write(installDir, productsToBeInstalled);
        }
    }

    /**
     * Example: with arch string "win64", "Foo 1.0" becomes "Foo 1.0 win64"; getArchForName
     * recovers "win64" by taking the text after the last space.
     */
    private String getKeyForProductName(final String productNameAndVersion) {
        return productNameAndVersion + ' ' + platform.getArchString();
    }

    /**
     * Lists created here are synchronized so concurrent parsers can add to them; a value equal to
     * an existing entry ignoring case is dropped, so adding "A.xml" after "a.xml" leaves one
     * entry.
     */
    private static void addToMappedList(final String key, final String value, final Map<String,List<String>> map) {
        List<String> list = map.get(key);
        if(list == null) {
            list = Collections.synchronizedList(new ArrayList<String>());
            map.put(key, list);
        }
        boolean foundMatch = false;
        //avoid adding duplicate entries, ignoring case
        for(String item : list) {
            if(item.equalsIgnoreCase(value)) {
                foundMatch = true;
                break;
            }
        }
        if(!foundMatch) {
            list.add(value);
        }
    }

    @Override
    public final void installProductFileData(
            final String key, 
            final String installDir, 
            final String[] inputContents) throws IOException {
        // Each content string gets its own file under appdata/products, named from the key, a
        // space and a random number, so several payloads for one product do not collide; nothing
        // is written until writeContentsData.
        final String keyPathExtension = getKeyForProductName(key);
        final File productLocation = new File(new File(installDir, APPDATA), PRODUCTS);
        for (String contents : inputContents) {
            File file = new File(productLocation, keyPathExtension + ' ' + getRandomNumber() + ".xml");
            String filePath = file.getAbsolutePath();
            filesToWrite.put(file, contents);
            // The absolute path is recorded here; writeContentsTo trims it relative to the install
            // folder when saving.
            addToMappedList(keyPathExtension, filePath, installedProductContents);
        }
    }

    @Override
    public final void installComponentFileData(
            final String nameVersionAndArch,
            final String installDir, 
            final String inputContents) throws IOException {
        // Files go under appdata/components; as with products, the payload is only queued here.
        File componentLocation = new File(new File(installDir, APPDATA), COMPONENTS);
        File file = new File(componentLocation, nameVersionAndArch + ' ' + getRandomNumber() + ".xml");
        filesToWrite.put(file, inputContents);
        addToMappedList(nameVersionAndArch, file.getAbsolutePath(), installedComponentContents);
    }

    @Override
    public final void installFileListData(
            final Set<String> relativePaths, 
            final String nameVersionAndArch,
            final String installDir) throws IOException {
        // The caller's set object itself is stored, so later changes to it, including those made
        // by getNonSharedFiles, show in the map and in the manifest written later.
        componentToFileListMap.put(nameVersionAndArch, relativePaths);
    }

    @Override
    public final String[] getNonSharedFiles(String nameAndVersion, String installDir) {
        // Resolves the key the same way removeComponent does, trying the bare name first.
        final String mapKey = getComponentToFileListMapKey(nameAndVersion);
        if(componentToFileListMap.containsKey(mapKey)) {
            final Set<String> filesInThisComponent = componentToFileListMap.get(mapKey);
            // Every other component's files are removed from this component's stored set in place.
            // Example: if A lists {x, y} and B lists {y}, A's stored set becomes {x} and only x is
            // returned, as an absolute path.
            for(String otherMapKey : componentToFileListMap.keySet()) {
                if(!(otherMapKey.equalsIgnoreCase(mapKey))) {
                    removeSharedFiles(filesInThisComponent, otherMapKey);
                }
            }
            return transformIntoAbsolutePaths(installDir, filesInThisComponent);
        } else {
            // An unknown component yields an empty array rather than null.
            return EMPTY_STRING_ARRAY;
        }
    }

    /**
     * Example: for "comp 2.1 win64" the map is checked for "comp"; if that key exists it is used,
     * otherwise the full string is the key.
     */
    private String getComponentToFileListMapKey(String nameAndVersion) {
        final String extractedKey = extractNameFromComponentNameAndVersion(nameAndVersion);
        if(componentToFileListMap.containsKey(extractedKey)) {
            return extractedKey;
        } else {
            return nameAndVersion;
        }
    }

    @Override
    public final long getTotalFileCount(String[] componentNameVersionArchs, String architecture) {
        // Counts the union of the named components' files minus any file also listed for a
        // component outside that set; a file listed by several named components counts once.
        final Set<String> filesToBeUninstalled = getAllFilesInComponents(componentNameVersionArchs);
        removeFilesAlsoInComponentsNotBeingUninstalled(componentNameVersionArchs, filesToBeUninstalled);
        return filesToBeUninstalled.size();
    }
    
    /**
     * Callback pair used by FileCollections: matchWhileVisiting runs for each matching entry
     * during the scan, and afterVisit produces the result once the scan ends.
     */
    private interface FileCollectionVisitor<V> {
        void matchWhileVisiting(String collectionFileName);
        V afterVisit();
    }
    
    private class FileCollections<V> {
        private final FileCollectionVisitor<V> fileVisitor;
        private final Set<String> collection;

        FileCollections(FileCollectionVisitor<V> visitor, Set<String> filesToMatch) {
            this.fileVisitor = visitor;
            // The scan goes through an unmodifiable view, so a visitor that edits the underlying
            // set must defer the change until afterVisit.
            this.collection = Collections.unmodifiableSet(filesToMatch);
        }

        V findMatch(String fileName) {
            for (String collectionFile : collection) {
                // FilenameUtils.equalsOnSystem compares paths case-insensitively on Windows and
                // case-sensitively elsewhere.
                if (FilenameUtils.equalsOnSystem(collectionFile, fileName)) {
                    fileVisitor.matchWhileVisiting(collectionFile);
                }
            }
            return fileVisitor.afterVisit();
        }
    }

    private static class FileCollectionMatcher implements FileCollectionVisitor<Boolean> {
        /**
         * The flag is never reset, so a fresh instance is needed for each path checked.
         */
        private boolean matchFound = false;

        @Override
        public void matchWhileVisiting(String match) {
            matchFound = true;
        }

        @Override
        public Boolean afterVisit() {
            return matchFound;
        }
    }

    /**
     * Collects matches during the scan and removes them only in afterVisit, since removing from
     * the set while FileCollections iterates over it would raise a
     * ConcurrentModificationException.
     */
    private static class FileCollectionRemoveMatch implements FileCollectionVisitor<Void> {
        private final Set<String> collectionToDeleteFrom;
        private final Set<String> fileNamesToDelete = new HashSet<>();

        FileCollectionRemoveMatch(Set<String> collectionToDeleteFrom) {
            this.collectionToDeleteFrom = collectionToDeleteFrom;
        }

        @Override
        public void matchWhileVisiting(String match) {
            fileNamesToDelete.add(match);
        }

        @Override
        public Void afterVisit() {
            for (String nameToDelete : fileNamesToDelete) {
                collectionToDeleteFrom.remove(nameToDelete);
            }
            return null;
        }
    }

    
    @Override
    public OwningProductResponse getOwningFiles(File installDir, String[] absolutePaths) {
        // A product is reported, together with the products it requires, when any file of one of
        // its required components matches one of the given paths.
        final Set<Product> products = new HashSet<Product>();
        final Set<String> remainingOwningFiles = new HashSet<String>();
        final Set<String> remainingAquiredAbsolutePaths = new HashSet<String>();
        for(String path : absolutePaths) {
            // Paths are made absolute and normalized so they compare with the absolute paths built
            // from the manifests below.
            String normalizedPath = FilenameUtils.normalize(new File(path).getAbsolutePath());
            // The acquired set is only read, so one path can credit several products; the owning
            // set shrinks as paths are claimed, leaving those that no component lists.
            remainingAquiredAbsolutePaths.add(normalizedPath);
            remainingOwningFiles.add(normalizedPath);
        }
        final String arch = platform.getArchString();
        final InstallableProduct[] installableProducts = prodContainer.getInstallableProducts(arch);
        for(InstallableProduct product : installableProducts) {
            final ComponentData[] components = product.getRequiredComponents(arch);
            for(ComponentData component: components) {
                // Lookup uses the full name-and-version key, so a file list stored under a bare
                // name is not found here.
                final Set<String> relativeFileNames = componentToFileListMap.get(component.getComponentNameAndVersion());
                if (relativeFileNames == null) {
                    continue; // no file list for this version
                }
                for(String relativeFileName : relativeFileNames) {
                    final String absolutePath = new File(installDir, relativeFileName).getAbsolutePath();
                    final FileCollectionMatcher matchingFiles = new FileCollectionMatcher();
                    final FileCollections<Boolean> aquiredFilesInThisComponent = new FileCollections<Boolean>(matchingFiles, remainingAquiredAbsolutePaths);
                    if(aquiredFilesInThisComponent.findMatch(absolutePath)) {
                        products.add(product.getProductData());
                        Collections.addAll(products, product.getRequiredProducts());
                        FileCollectionRemoveMatch removeOwningFileNameMatch = new FileCollectionRemoveMatch(remainingOwningFiles);
                        FileCollections<Void> removeOwningPathGivenAquiredPathMatch = new FileCollections<>(removeOwningFileNameMatch, remainingOwningFiles);
                        removeOwningPathGivenAquiredPathMatch.findMatch(absolutePath);
                    }
                }
            }
        }
        // The second array holds the given paths that no component's file list claimed.
        return new OwningProductResponseImpl(
                products.toArray(new Product[products.size()]),
                remainingOwningFiles.toArray(new String[remainingOwningFiles.size()]));
    }

    /**
     * Parses only the product entries, leaving component and file-list data unloaded.
     */
    private void loadProductDataOnly(
            final String installDir) throws IOException, ExecutionException, XMLParseException, InterruptedException{
        final Map<Future<?>, FileListParser> futureParsers = new HashMap<Future<?>, FileListParser>();
        startLoadingProductData(futureParsers, installDir);
        blockUntilLoadingIsComplete(futureParsers);
    }

    @Override
    public final InstallableProduct[] getInstallableProds(
            File installDir) {
        // Any load failure is caught and null is returned, so callers must handle a null array.
        InstallableProduct[] products = null;
        try{
            loadProductDataOnly(installDir.getAbsolutePath());
            products = prodContainer.getInstallableProducts(platform.getArchString());
        }catch(IOException e) {
            //swallow
        }catch(ExecutionException e) {
            //swallow
        }catch(XMLParseException e) {
            //swallow
        }catch(InterruptedException e) {
            //swallow
        }
        return products;
    }

    private void removeFilesAlsoInComponentsNotBeingUninstalled(
            final String[] componentNameVersionArchs, 
            final Set<String> filesToBeUninstalled) {
        // Every key of the component contents map is looked up in componentToFileListMap; a file
        // stays out of the count if any component not being removed also lists it.
        for(String componentKey : installedComponentContents.keySet()) {
            if(!beingUninstalled(componentKey, componentNameVersionArchs)) {
                for(String fileName : componentToFileListMap.get(componentKey)) {
                    filesToBeUninstalled .remove(fileName);
                }
            }
        }
    }

    /**
     * A component counts as being uninstalled if a requested string equals its key, or the
     * requested string's first word does, both ignoring case; example: "comp 2.1 win64" matches
     * the keys "comp 2.1 win64" and "comp".
     */
    private static boolean beingUninstalled(final String componentKey, final String[] componentNameVersionArchs) {
        boolean uninstalled = false;
        for(String comToBeUninstalled : componentNameVersionArchs) {
            if(comToBeUninstalled.equalsIgnoreCase(componentKey) 
                    || ((extractNameFromComponentNameAndVersion(comToBeUninstalled).equalsIgnoreCase(componentKey))))
            {
                uninstalled = true;
            }
        }
        return uninstalled;
    }
    
    /**
     * Takes the text before the first space; a string with no space is returned whole.
     */
    private static String extractNameFromComponentNameAndVersion(final String input) {
        return input.split(" ")[0];
    }

    @Override
    public final void removeComponent(String nameVersionAndArch, String installDir) throws IOException {
        // The manifest path, the file list and the component's XML entries are all resolved from
        // the same key; nothing is deleted until writeContentsData.
        final String mapKey = getComponentToFileListMapKey(nameVersionAndArch);
        filesToDelete.add(getFileListFile(mapKey, installDir));
        componentToFileListMap.remove(mapKey);
        removeEntry(installDir, mapKey, installedComponentContents);
    }

    @Override
    public final void removeProduct(String nameAndVersion, String installDir) throws IOException {
        // Products are keyed with the arch appended, matching the keys built in
        // installProductFileData.
        removeEntry(installDir, getKeyForProductName(nameAndVersion), installedProductContents);
    }

    /**
     * A missing key is ignored; otherwise every listed file is queued for deletion and the entry
     * dropped.
     */
    private void removeEntry(String installDir, String key, Map<String,List<String>> map) throws IOException {
        if(map.containsKey(key)) {
            deleteAll(map.get(key), installDir);
            map.remove(key);
        }
    }

    private void deleteAll(final List<String> listOfRelativePaths, final String uninstallDirectory) throws IOException {
        for (String path : listOfRelativePaths) {
            File file;
            // Entries are absolute after loading or installing, or relative with a leading
            // separator as left by writeContentsTo; only the relative ones are joined onto the
            // directory.
            if (path.startsWith(uninstallDirectory)) {
                file = new File(path);
            } else {
                file = new File(uninstallDirectory, path);
            }
            filesToDelete.add(file);
        }
    }

    private static String[] transformIntoAbsolutePaths(String uninstallDirectory, Set<String> relativeFilePaths) {
        // LinkedHashSet keeps the set's iteration order while dropping entries that resolve to the
        // same absolute path.
        final Set<String> absolutePaths = new LinkedHashSet<String>();
        for(String relativePath : relativeFilePaths) {
            absolutePaths.add(new File(uninstallDirectory, relativePath).getAbsolutePath());
        }
        return absolutePaths.toArray(new String[absolutePaths.size()]);
    }

    private void writeOutFiles() throws IOException {
        for(File fileName : filesToWrite.keySet()) {
            // Parents are created first because the products and components folders may not exist
            // yet; an interrupted write restores the thread's interrupt flag and surfaces as an
            // InterruptedIOException naming the file.
            io.createParentIfNecessary(fileName);
            try {
                io.writeStringToFile(filesToWrite.get(fileName), fileName, 0, 420 /*0644 in decimal*/);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException(fileName.getPath());
            }
        }
        filesToWrite.clear();
    }

    private static long getRandomNumber() {
        long random = new SecureRandom().nextLong();
        // Math.abs(Long.MIN_VALUE) stays negative, so that one value maps to 0, keeping results in
        // the range 0 to Long.MAX_VALUE for use in file names.
        if (random == Long.MIN_VALUE) {
            return 0;
        } else {
            return Math.abs(random);
        }
    }

    private void writeContentsTo(File appdata, String fileName, Map<String,List<String>> mapToWrite, String installDirectory) throws IOException {
        /* Paths under the install directory are stored relative to it, so the
         * entries in mapToWrite are replaced by their trimmed form before serializing.
         */
        File output = new File(appdata, fileName);
        if(!mapToWrite.isEmpty()) {
            for(String key : mapToWrite.keySet()) {
                List<String> newFileList = new ArrayList<String>();
                for(String fileFromList : mapToWrite.get(key)) {
                    // Example: with installDirectory "/opt/app", "/opt/app/appdata/products/x.xml"
                    // becomes "/appdata/products/x.xml", keeping the leading separator so
                    // setUpContentsMap can rebuild the path by plain concatenation; paths outside
                    // the folder are kept as they are.
                    if(fileFromList.startsWith(installDirectory)) {
                        newFileList.add(fileFromList.substring(installDirectory.length(), fileFromList.length()));
                    }  else {
                        newFileList.add(fileFromList);
                    }
                }
                // Replacing the value of an existing key does not change the map's structure, so
                // iteration continues; afterwards the in-memory map holds the trimmed paths.
                mapToWrite.put(key, newFileList);
            }       
            serializeData(output, mapToWrite);
        } else if(output.isFile()){
            io.deleteFile(output);
        }
    }

    /**
     * Example: key "comp 2.1 win64" with folder "/opt/app" gives /opt/app/appdata/files/comp 2.1
     * win64_manifest.bin.
     */
    static File getFileListFile(final String mapKey, final String installDir){
        return new File(new File(
                new File(installDir, APPDATA), 
                FILES), 
                mapKey + "_manifest.bin");
    }

    private void removeSharedFiles(final Set<String> listToModify, final String mapKey) {
        for(String fileName : componentToFileListMap.get(mapKey)){
            if(listToModify.contains(fileName)) {
                listToModify.remove(fileName);
            }
        }
    }

    private Set<String> getAllFilesInComponents(String[] componentNameVersionArchs) {
        // Uses the same key resolution as removeComponent; names without a file list add nothing.
        Set<String> files = new LinkedHashSet<String>();
        for(String name : componentNameVersionArchs) {
            final String mapKey = getComponentToFileListMapKey(name);
            if(componentToFileListMap.containsKey(mapKey)) {
                files.addAll(componentToFileListMap.get(mapKey));
            }
        }
        return files;
    }

    private void startLoadingProductData(
            final Map<Future<?>, FileListParser> futureParsers,
            final String installDirectory) throws IOException {
        final File contentsLocation = new File(new File(installDirectory, APPDATA), PRODUCT_CONTENTS_NAME);
        // Nothing is started when the contents file is absent, as in a folder with no recorded
        // products.
        if(contentsLocation.isFile()) {
            setUpContentsMap(new File(installDirectory), contentsLocation, installedProductContents);
            // One parser per product key, each given the shared contents map and the arch taken
            // from the key's last word.
            for(String key : installedProductContents.keySet()) {
                final FileListParser callable = new ProductFileListParser(
                        key, 
                        parserFactory, 
                        prodContainer,
                        compContainer, 
                        installedProductContents, 
                        getArchForName(key));
                futureParsers.put(executor.submit(callable), callable);
            }
        }
    }
    
    private void startLoadingComponentAndFileData(
            final File installDir, final Map<Future<?>, FileListParser> futureParsers,
            final File appDataFolder) throws IOException {
        final File contentsLocation = new File(appDataFolder, COMPONENT_CONTENTS_NAME);
        if(contentsLocation.isFile()) {
            setUpContentsMap(installDir, contentsLocation, installedComponentContents);
            for(String key : installedComponentContents.keySet()) {

                // Unlike product parsers, component parsers also receive the install path and
                // componentToFileListMap.
                final FileListParser callable = new ComponentFileListParser(key, installDir.getAbsolutePath(), parserFactory, prodContainer,
                        compContainer, installedComponentContents,
                        componentToFileListMap, getArchForName(key));
                futureParsers.put(executor.submit(callable), callable);
            }
        }
    }
    
    private static String getArchForName(final String name) {
        return name.substring(name.lastIndexOf(' ') + 1);
    }

    private static void setUpContentsMap(final File installDirectory,
            final File contentsLocation,
            final Map<String,List<String>> mapToSet) throws IOException {
        @SuppressWarnings("unchecked")
        final Map<String,List<String>> mapOfContents = Collections.synchronizedMap((Map<String,List<String>>)deserializeData(contentsLocation));
        for(String key : mapOfContents.keySet()) {
            List<String> listOfPartialPaths = mapOfContents.get(key);
            List<String> listOfFullPaths = new ArrayList<String>();
            for(String path : listOfPartialPaths) {
                listOfFullPaths.add(installDirectory + path);
            }
            mapToSet.put(key, listOfFullPaths);
        }
    }

    private static void blockUntilLoadingIsComplete(
            final Map<Future<?>, FileListParser> pendingParsingTasks) 
    throws InterruptedException, ExecutionException, 
    IOException, XMLParseException {
        // future.get rethrows a task's own exception as ExecutionException; exceptions the parser
        // records instead are checked afterwards, IOException before XMLParseException, and the
        // first failing task in map order ends the wait for the rest.
        for(Future<?> future : pendingParsingTasks.keySet()) {
            future.get();
            FileListParser fileListParser = pendingParsingTasks.get(future);
            if(fileListParser.getIOException() != null) {
                throw fileListParser.getIOException();
            }
            if(fileListParser.getXMLParseException() != null){
                throw fileListParser.getXMLParseException();
            }
        }
    }

    /**
     * Writes one object with Java serialization, creating the parent folder first; streams are
     * closed quietly from outermost to innermost so a close error cannot mask a write error.
     */
    private void serializeData(
            final File file,
            final Object contents) throws IOException {
        io.createParentIfNecessary(file);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOuputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream= new BufferedOutputStream(fileOutputStream);
            objectOuputStream = new ObjectOutputStream(bufferedOutputStream);
            objectOuputStream.writeObject(contents);
            objectOuputStream.flush();
        } finally {
            IOUtils.closeQuietly(objectOuputStream);
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Reads the single object written by serializeData; a ClassNotFoundException becomes a bare
     * IOException, so callers see one exception type.
     */
    static Object deserializeData(final File file) throws IOException {
        Object object = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            objectInputStream = new ObjectInputStream(bufferedInputStream);
            object = objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException();
        } finally {
            IOUtils.closeQuietly(objectInputStream);
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(fileInputStream);
        }

        return object;
    }
    
}
