/*
 * Puts an installed folder on the Windows machine-wide Path and takes it off again on undo. The
 * Path is the Path value under the Session Manager Environment key of HKEY_LOCAL_MACHINE. execute
 * builds the absolute entry from the destination root and reads the version resource of the
 * application executable under bin/<folderName>. It then inserts the entry just before the first
 * Path entry that belongs to an install of the same application with an older or equal version, or
 * appends it when there is none. Helpers re-read the registry value instead of holding a copy, so
 * each step sees the latest stored Path, and the native SendMessageAboutEnvironment is called
 * after execute and undo.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.Arch;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class InsertPathIntoSystemPathCommand implements Command
{
    private static final String ENVIRONMENT_SUBKEY = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    private static final String PATH_KEY = "Path";
    /**
     * Taken from the running JVM, so it is the semicolon on Windows; getPathEntries passes it to
     * String.split as a regular expression.
     */
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");

	private final String appName;
    private final String relativePathToInsert;
	private final Registry registry;
    private final AppLogger logger;
    private final Platform platform;

    /**
     * An empty version string returned by the finder is treated everywhere as no installation
     * found at that location.
     */
    private ProductVersionFinder productVersionFinder;

    public InsertPathIntoSystemPathCommand(String relativePathToInsert,
                                           String appName,
                                           Registry registry,
                                           AppLogger logger,
                                           final Platform platform)
    {
        this(relativePathToInsert, appName, registry, logger, new ProductVersionFinderImpl(), platform);
    }

    public InsertPathIntoSystemPathCommand(String relativePathToInsert,
                                           String appName,
                                           Registry registry,
                                           AppLogger logger,
                                           ProductVersionFinder productVersionFinder, final Platform platform)
    {
        this.relativePathToInsert = relativePathToInsert;
        this.appName = appName;
		this.registry = registry;
        this.logger = logger;
        // With an empty appName no executable can be named, so a finder that always returns an
        // empty string is used; no Path entry then matches, and the new entry, if not already
        // present, goes at the end.
        this.productVersionFinder = this.appName.isEmpty() ? new NoOpProductVersionFinder() : productVersionFinder;
        this.platform = platform;
    }

    public void execute(String folderName, File destinationRoot,
            InstallFlowControlHandler installFlowControlHandler)
        throws IOException, InterruptedException
    {
        String entryToInsertOrRemove = getPathEntryToInsertOrRemove(destinationRoot);
        String appVersion = getAppVersion(folderName, destinationRoot);
        addEntryToPathBeforeOlderAndEqualAppVersions(entryToInsertOrRemove, appVersion);
        // Reached even when the entry was already present or the new Path was too long to write.
        SendMessageAboutEnvironment();
    }

    private String getAppVersion(String folderName, File destinationRoot)
    {
        String appExePath = getAppExePath(folderName, destinationRoot);
        return productVersionFinder.getVerResource(appExePath);
    }

    private String getPathEntryToInsertOrRemove(File destinationRoot)
    {
        // Resolves relativePathToInsert against the destination root, e.g. root C:\R and "bin"
        // give C:\R\bin; this same string is inserted on execute and removed on undo.
        return new File(destinationRoot.getAbsolutePath(), relativePathToInsert).getAbsolutePath();
    }

    private String getAppExePath(String folderName, File destinationRoot)
    {
        // Gives destinationRoot\bin\<folderName>\<appName>, the executable whose version resource
        // decides where the new entry goes.
        return new File(getBinArchFolder(folderName, destinationRoot), appName).getAbsolutePath();
    }

    private static File getBinArchFolder(String folderName, File destinationRoot)
    {
        return new File(getBinFolder(destinationRoot), folderName);
    }

    private static File getBinFolder(File destinationRoot)
    {
        return new File(destinationRoot, "bin");
    }

    public void undo(String folderName, File destinationRoot,
            InstallFlowControlHandler installFlowControlHandler)
        throws IOException, InterruptedException
    {
        // The value before removal is kept only to tell, below, whether anything actually changed.
        String initialPath = getPathFromRegistry();
        removeEntryFromPathAndUpdateRegistry(initialPath, getPathEntryToInsertOrRemove(destinationRoot));
        SendMessageAboutEnvironment();

        String newPath = getPathFromRegistry();
        // Compared without regard to case; an unchanged value means the entry was not on the Path.
        if (!newPath.equalsIgnoreCase(initialPath)) {
            logger.logMsg("Original path was: " + initialPath);
            logger.logMsg("New path is:  " + newPath);
        } else {
            logger.logMsg("Tried to remove the bin folder from the system path, but it did not exist.\\n");
        }
    }

    private static native void SendMessageAboutEnvironment();

    private String getPathFromRegistry()
    {
        String keyValue = registry.getRegKeyValue("HKEY_LOCAL_MACHINE", ENVIRONMENT_SUBKEY, PATH_KEY);
        // A missing value becomes an empty string, so callers never see null and an empty Path
        // splits into a single empty entry.
        return keyValue == null ? "" : keyValue;
    }

    /**
     * Only checks path for null; the removal itself works on a fresh registry read. From undo path
     * is never null, because getPathFromRegistry maps null to an empty string; a null argument
     * would pass null to setRegKeyValue.
     */
    void removeEntryFromPathAndUpdateRegistry(String path, String pathEntryToInsertOrRemove)
    {
        String newPath = path == null ? null : rmDirFromPathStr(pathEntryToInsertOrRemove);
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", ENVIRONMENT_SUBKEY, PATH_KEY, newPath);
	}

	private void updateRegistry(String newPath)
	{
        registry.setRegKeyValue("HKEY_LOCAL_MACHINE", ENVIRONMENT_SUBKEY, PATH_KEY, newPath);
    }

    /**
     * Does nothing when an equivalent entry is already present, so running execute twice leaves a
     * single copy.
     */
    void addEntryToPathBeforeOlderAndEqualAppVersions(String entryToAdd, String appVersion)
    {
        logger.logMsg("Modify the system path if necessary.");
        if (!entryAlreadyInPath(entryToAdd)) {
            String[] pathEntriesWithOlderAndEqualAppVersions =
                    findEntriesInPathWithOlderOrEqualAppVersions(appVersion);
            String newPath = addEntryToPathBefore(entryToAdd, pathEntriesWithOlderAndEqualAppVersions);
            logger.logMsg("New Path : " + newPath);
            updateRegistryIfPathIsNotTooLong(newPath);
        }
    }

	private void updateRegistryIfPathIsNotTooLong(String newPath)
    {
        // Above the platform limit the registry is left untouched and only a log line records it,
        // so the entry is not added at all.
        if (newPath != null && newPath.length() > platform.getMaxPathLength()) {
            logger.logMsg("Can not set system path because path is too long.");
        } else {
            updateRegistry(newPath);
        }
    }

	/**
	 * Ensures the stored Path ends with a separator, so the last entry can be matched by the same
	 * entry-plus-separator pattern as every other entry.
	 */
	private String getValueWithSemicolon()
	{
		String path = getPathFromRegistry();
		if (path.endsWith(PATH_SEPARATOR)) {
			return path;
		}
		return path + PATH_SEPARATOR;
	}

    private String rmDirFromPathStr(String pathToRemove)
    {
        // Example: stored C:\A;C:\M\bin with entry C:\M\bin is padded to C:\A;C:\M\bin;, removal
        // leaves C:\A;, and since the stored value had no trailing separator the result is C:\A.
        return trimTrailingSemiColonIfNecessary(removeEntryFromPath(pathToRemove, getValueWithSemicolon()));
    }
    
    /**
     * Removes every occurrence of entry-plus-separator ignoring case, one per pass, recomputing
     * the lowercase copy after each removal so that indices found in it line up with the current
     * original-case string.
     */
    private static String removeEntryFromPath(String pathToRemove, String pathString)
    {
        final String pathLineStr = pathToRemove + PATH_SEPARATOR;
        final Locale defaultLocale = Locale.getDefault();
        String strippedDownPathStr = pathString;
        String inputToCompare = strippedDownPathStr.toLowerCase(defaultLocale);
        String stringToRemove = pathLineStr.toLowerCase(defaultLocale);
        while (inputToCompare.contains(stringToRemove)) {
            strippedDownPathStr = removeOneInstanceOfElement(strippedDownPathStr, inputToCompare, stringToRemove);
            inputToCompare = strippedDownPathStr.toLowerCase(defaultLocale);
        }
        return strippedDownPathStr;
    }

	private String trimTrailingSemiColonIfNecessary(String str)
	{
		// Re-reads the registry: a trailing separator is kept only if the stored value already had
		// one, so removal leaves that detail as it was.
		if (startedWithTrailingSemiColon()) {
			return str;
		}
        return trimTrailingSemiColon(str);
	}

	private boolean startedWithTrailingSemiColon()
	{
		String valueFromRegistry = getPathFromRegistry();
		return valueFromRegistry.endsWith(PATH_SEPARATOR);
	}

	private static String trimTrailingSemiColon(String str)
	{
		if (str.endsWith(PATH_SEPARATOR)) {
			return str.substring(0, str.length() - 1);
		}
		return str;
	}
    
    private static String removeOneInstanceOfElement(String originalString, 
    		String inputToCompare, 
    		String stringToRemove)
    {
        String strippedDownString = originalString;
        // For an occurrence at the very end, cutting at lastIndexOf drops exactly that occurrence,
        // since nothing follows it.
        if (inputToCompare.endsWith(stringToRemove)) {
            strippedDownString = removeElementFromEndOfPath(strippedDownString, inputToCompare, stringToRemove);
        }
        else { // it's in the middle or the beginning.
            // Indices come from the lowercase copy but are applied to the original string, so the
            // remaining entries keep their case.
            int index = inputToCompare.indexOf(stringToRemove);
            if (index > -1) {
                String substring1 = strippedDownString.substring(0, index);
                String substring2 = strippedDownString.substring(index + stringToRemove.length());
                strippedDownString = substring1 + substring2;
            }
        }
        return strippedDownString;
    }

    private static String removeElementFromEndOfPath(String path,
            String inputToCompare, String stringToRemove)
    {
        int startIndexToSearchForFrom = inputToCompare.lastIndexOf(stringToRemove);
        return path.substring(0, startIndexToSearchForFrom);
    }

    /**
     * Returns the Path entries that hold an older or equal version of the application, plus every
     * other entry under the same parent folder; entries with no readable version are skipped.
     */
    private String[] findEntriesInPathWithOlderOrEqualAppVersions(String requiredAppVersion)
    {
        final List<String> pathEntriesWithRequestedAppVersions = new ArrayList<String>();
        final String[] folders = getPathEntries();
        for (String folder : folders) {
            String version = getVersion(folder);
            if (!"".equalsIgnoreCase(version)) {
                logger.logMsg("Found " + appName + " " + version + " in " + folder);
                if (versionOfEntryOnPathIsOlderOrEqualTo(version, requiredAppVersion)) {
                    pathEntriesWithRequestedAppVersions.add(folder);
                }
            }

        }
        return getPathEntriesWithSameInstallationRoot(pathEntriesWithRequestedAppVersions);
    }

    private static boolean versionOfEntryOnPathIsOlderOrEqualTo(String versionOfEntryOnPath, String requiredAppVersion)
    {
        // Argument order is required version first, entry version second; a result above -1 is
        // taken to mean the entry's version is not newer than the required one.
        return VersionUtils.compareVersionNumbers(requiredAppVersion, versionOfEntryOnPath) > -1;
    }

    /**
     * For each candidate, collects every Path entry starting with the candidate's parent, e.g.
     * C:\R1\bin gives parent C:\R1 and so also picks C:\R1\extern\lib; the prefix test is
     * case-sensitive, and two candidates with the same parent add the same entries twice.
     */
    private String[] getPathEntriesWithSameInstallationRoot(List<String> pathFolders)
    {
        List<String> foldersWithSameRoot = new ArrayList<String>();
        for (String candidateFolder : pathFolders) {
            for (String pathFolder : getPathEntries()) {
                if (pathFolder.startsWith(getParentPath(candidateFolder))) {
                    foldersWithSameRoot.add(pathFolder);
                }
            }
        }
        return foldersWithSameRoot.toArray(new String[foldersWithSameRoot.size()]);
    }

    private static String getParentPath(String folder)
    {
        // Strips any trailing separator first, so C:\R1\bin\ and C:\R1\bin both give C:\R1; a
        // value with no separator is returned unchanged.
        String normalizedFolder = FilenameUtils.normalizeNoEndSeparator(folder);
        if (normalizedFolder.lastIndexOf(File.separator) >= 0) {
            return normalizedFolder.substring(0, normalizedFolder.lastIndexOf(File.separator));
        } else {
            return normalizedFolder;
        }

    }

    /**
     * Copies the Path entry by entry and writes folderToAdd once, just before the first entry
     * equal (ignoring case) to one in entriesBefore, or at the end with no match. Example:
     * C:\A;C:\R1\bin with entriesBefore {C:\R1\bin} and folderToAdd C:\R2\bin gives
     * C:\A;C:\R2\bin;C:\R1\bin.
     */
    private String addEntryToPathBefore(String folderToAdd, String[] entriesBefore)
    {
        boolean added = false;
        StringBuilder newPath = new StringBuilder();
        final String[] folders = getPathEntries();
        for (String folder : folders) {
            if (!added) {
                for (String entryBefore : entriesBefore) {
                    if (folder.equalsIgnoreCase(entryBefore)) {
                        appendElement(newPath, folderToAdd);
                        added = true;
                        break;
                    }
                }
            }
            appendElement(newPath, folder);
        }
        if (!added) {
            appendElement(newPath, folderToAdd);
        }
        return newPath.toString();
    }

    private static void appendElement(StringBuilder newPath, String elementToAdd)
    {
        appendPathSeparatorIfNecessary(newPath);
        newPath.append(elementToAdd);
    }

    private static void appendPathSeparatorIfNecessary(StringBuilder newPath)
    {
        // On an empty builder lastIndexOf is -1 and length-1 is -1, so no leading separator is
        // written; after an empty Path entry the builder already ends with a separator, so doubled
        // separators collapse to one.
        if (newPath.lastIndexOf(PATH_SEPARATOR) < newPath.length() - 1) {
            newPath.append(PATH_SEPARATOR);
        }
    }

    private boolean entryAlreadyInPath(String entry)
    {
        boolean entryExistsAlready = false;
        final String[] folders = getPathEntries();
        for (String folder : folders) {
            // Normalizing both sides drops trailing separators and resolves . and .. segments, so
            // C:\R\bin\ matches C:\R\bin; case is ignored.
            if (FilenameUtils.normalizeNoEndSeparator(entry).
                    equalsIgnoreCase(FilenameUtils.normalizeNoEndSeparator(folder))) {
                entryExistsAlready = true;
                break;
            }
        }
        return entryExistsAlready;

    }

    private String[] getPathEntries()
    {
        // Reads the registry afresh on each call; split drops trailing empty entries.
        return getPathFromRegistry().split(PATH_SEPARATOR);
    }

    private String getVersion(String entryFromPath)
    {
        entryFromPath = appendFileSeparatorIfNecessary(entryFromPath);
        String version = "";
        // Only entries ending in bin plus a separator are probed; the executable is looked up
        // under the WIN32 architecture folder first, and under WIN64 only if that gives an empty
        // version.
        if (isBinFolder(entryFromPath)) {
        	version = getVersionOnPath(entryFromPath, Arch.WIN32.getString());
            if (version.isEmpty()) {
            	 version =  getVersionOnPath(entryFromPath, Arch.WIN64.getString());
            }	
        }
        return version;
    }

    private static boolean isBinFolder(String entryFromPath)
    {
        return entryFromPath.endsWith("bin" + File.separator);
    }

    private String getVersionOnPath(String entryFromPath, String architecture)
    {
        return productVersionFinder.getVerResource(entryFromPath + architecture + File.separator + appName);
    }

    private static String appendFileSeparatorIfNecessary(String entry)
    {
        return entry.endsWith(File.separator) ? entry : entry + File.separator;
    }

    /**
     * Native call that fills buffer with the product version read from the file at the given path
     * and reports whether the read succeeded.
     */
    static native boolean GetProductVersion(String directory, StringBuffer buffer);

    private static class ProductVersionFinderImpl implements ProductVersionFinder
    {

        public String getVerResource(String applicationExecutablePath)
        {
            StringBuffer buffer = new StringBuffer("");
            boolean versionStringRetrievedSuccessfully = GetProductVersion(applicationExecutablePath, buffer);
            // Keeps only digits and dots; a successful read with no digits becomes "0", so a found
            // but unversioned executable still counts as an installation, while a failed read that
            // left no digits stays empty and is skipped.
            String versionStr = buffer.toString().replaceAll("[^\\d.]", "");
            if (versionStringRetrievedSuccessfully && "".equalsIgnoreCase(versionStr)) {
                versionStr = "0";
            }
            return versionStr;
        }
    }

    private class NoOpProductVersionFinder implements ProductVersionFinder
    {
        public String getVerResource(String filePath)
        {
            return "";
        }
    }
}
