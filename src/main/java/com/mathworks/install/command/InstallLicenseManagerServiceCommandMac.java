/*
 * Sets up a macOS startup item for the license manager under /Library/StartupItems/MATLABLmgr from
 * templates in the destination root's etc/MATLABLmgr folder. execute first makes sure that folder
 * exists, then writes the startup script and then StartupParameters.plist. Each file is staged in
 * the Java temp folder with its permissions set and then copied into place as root. Any existing
 * target is first copied to a timestamped backup. undo does nothing, so the startup item and
 * backups remain.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.IOObserver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class InstallLicenseManagerServiceCommandMac implements Command {
	
	static final String LMGR_STARTUP_NAME = "MATLABLmgr";
	static final String STARTUP_PARAMETERS_PLIST_NAME = "StartupParameters.plist";
	/**
	 * Placeholders in the startup script template, replaced with the destination root path and the
	 * install option's context respectively.
	 */
	static final String PATH_TO_MATLAB_TEMPLATE = "<PATH_TO_MATLAB>";
	static final String USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE = "<USER_NAME_FOR_LICENSE_MANAGER>";
	
	private static final File TEMP_FOLDER = new File(System.getProperty("java.io.tmpdir"));
	private static final File STARTUP_ITEMS_FOLDER = new File(new File(File.separator + "Library"), "StartupItems");
	private static final File LMGR_STARTUP_FOLDER = new File(STARTUP_ITEMS_FOLDER, LMGR_STARTUP_NAME);
	private static final File TARGET_LMGR_STARTUP_FILE = new File(LMGR_STARTUP_FOLDER, LMGR_STARTUP_NAME);
	private static final File TARGET_STARTUP_PARAMETERS_PLIST_FILE = new File(LMGR_STARTUP_FOLDER, STARTUP_PARAMETERS_PLIST_NAME);
	/**
	 * Backup names are the target name plus .bak- plus a timestamp in this pattern, to the second.
	 */
	private static final String BACKUP_FILE_DATE_PATTERN = "yyyyMMdd-HHmmss";
	private static final String BACKUP_FILE_EXTENSION_PREFIX = ".bak-";
	private final InstallOption installOption;
	private final IO myIO;
	private final FilePermissions fp;
	
	InstallLicenseManagerServiceCommandMac(InstallOption installOption, IO io, FilePermissions filePermissions){
		this.installOption = installOption;
		this.myIO = io;
		fp = filePermissions;
	}

	public void execute(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler) throws IOException,
			InterruptedException
	{
		createStartupItemsFolderIfNecessary();
		createLmgrStartupFile(destinationRoot);
		createStartupParametersFile(destinationRoot);
	}
	
	private void createStartupItemsFolderIfNecessary() {
		// Checks and creates the MATLABLmgr folder inside StartupItems, going through the IO root
		// helper.
		if (LMGR_STARTUP_FOLDER.isDirectory() == false)
			myIO.mkdirAsRoot(LMGR_STARTUP_FOLDER.getAbsolutePath());
	}
	
	private void createLmgrStartupFile(File destinationRoot) throws IOException, InterruptedException {
		// The backup is taken before the new file is copied over the target.
		createBackupFileIfExists(TARGET_LMGR_STARTUP_FILE);
		File lmgrStartupFile = getFileInLicenseManagerStartupDirectory(destinationRoot, LMGR_STARTUP_NAME);
    	String lmgrStartupContent = myIO.readFileToString(lmgrStartupFile);
    	final String userName = installOption.getContext();
    	lmgrStartupContent = replacePathAndUsernameInString(destinationRoot, userName, lmgrStartupContent);
    	File tempLmgrStartupFile = new File(TEMP_FOLDER, LMGR_STARTUP_NAME);
    	// Staged with mode 0755 so the copied startup script is executable.
    	myIO.writeStringToFile(lmgrStartupContent, tempLmgrStartupFile, 0L, 0755, new IOObserver[0]);
    	myIO.cpFileAsRoot(tempLmgrStartupFile.getAbsolutePath(), TARGET_LMGR_STARTUP_FILE.getAbsolutePath());
    	// Deleted only when the JVM exits, so the staged copy stays in the temp folder until then.
    	tempLmgrStartupFile.deleteOnExit();
	}
	
	private static String replacePathAndUsernameInString(File destRoot, String userName, String sourceString) throws IOException{
		// replaceAll treats backslashes in the replacement as escapes, so each backslash in the
		// root path is doubled first to keep it literal; e.g. C:\a becomes C:\\a in the
		// replacement and comes out as C:\a.
		return sourceString.replaceAll(PATH_TO_MATLAB_TEMPLATE, destRoot.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\")).replaceAll(
				USER_NAME_FOR_LICENSE_MANAGER_TEMPLATE, userName);
	}
	
	private void createStartupParametersFile(File destinationRoot) throws IOException {
		createBackupFileIfExists(TARGET_STARTUP_PARAMETERS_PLIST_FILE);
		File paramsFile = getFileInLicenseManagerStartupDirectory(destinationRoot, STARTUP_PARAMETERS_PLIST_NAME);
    	File tempParamsFile = new File(TEMP_FOLDER, STARTUP_PARAMETERS_PLIST_NAME);
    	myIO.copyFile(paramsFile, tempParamsFile, new IOObserver[0]);
    	// The plist is copied unchanged and given mode 0644 before going into place.
    	fp.setFilePermissions(tempParamsFile.getAbsolutePath(), 0644);
    	myIO.cpFileAsRoot(tempParamsFile.getAbsolutePath(), TARGET_STARTUP_PARAMETERS_PLIST_FILE.getAbsolutePath());
    	tempParamsFile.deleteOnExit();
	}

	private static File getFileInLicenseManagerStartupDirectory(File destinationRoot, String fileName){
		File etcFolder = new File(destinationRoot, "etc");
		File lmgrStartupFolder = new File(etcFolder, LMGR_STARTUP_NAME);
		return new File(lmgrStartupFolder, fileName);
	}

	public void undo(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler) throws IOException,
			InterruptedException {
	}

	private void createBackupFileIfExists(File targetFile) throws IOException {
		if (targetFile.exists()) {
			File backupFile = getBackupFile(targetFile);
			
			myIO.cpFileAsRoot(targetFile.getAbsolutePath(), backupFile.getAbsolutePath());
		}
	}

	/**
	 * The backup sits beside the target in the same folder.
	 */
	private static File getBackupFile(File targetFile) {
		Date currentDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat(BACKUP_FILE_DATE_PATTERN);
		
		return new File(targetFile.getParentFile(), targetFile.getName().concat(BACKUP_FILE_EXTENSION_PREFIX)
				.concat(df.format(currentDate)));
	}

}
