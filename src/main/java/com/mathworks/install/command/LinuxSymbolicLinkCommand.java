/*
 * Creates a symbolic link to a file in the destination root's bin folder, placing the link under
 * the same name in the folder given by the install option's context; undo deletes that link again.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.InstallOption;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.logging.AppLogger;

import java.io.File;
import java.io.IOException;

final class LinuxSymbolicLinkCommand implements Command {
	
    private final IO io;
	private final String name;
	private final InstallOption option;
	private final AppLogger logger;
	
	LinuxSymbolicLinkCommand(IO io, String name, InstallOption option, AppLogger logger){
		this.io = io;
		this.name = name;
		this.option = option;
		this.logger = logger;
	}
	
	public void execute(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler)
			throws IOException, InterruptedException {
		File binDirectory = new File(destinationRoot, "bin");
		// E.g. name tool gives target destinationRoot/bin/tool and link <context>/tool.
		String target = new File(binDirectory, name).getAbsolutePath();		
		String link = getLink(option, name).getAbsolutePath();
		logger.logMsg("Creating symbolic link: (Target: " + target +
                " Link: " + link + ")");
		createSymbolicLink(target, link);
	}

	public void undo(String folderName, File destinationRoot,
			InstallFlowControlHandler installFlowControlHandler)
			throws IOException, InterruptedException {
        File linkLocation = getLink(option, name);
        // File.isDirectory follows links, so a link that resolves to a directory, or a real
        // directory at that spot, is left in place.
        if(!linkLocation.isDirectory())
        	io.deleteFile(linkLocation);
	}

	private static File getLink(InstallOption linkLocation, String link) {
        return new File(linkLocation.getContext(), link);
    }
    
	private void createSymbolicLink(String target, String link) throws IOException {
		io.createSymLink(target, link);
    }
}
