/*
 * Resolves a configured directory against the installation root: an absolute relativePath is
 * returned as it is, and a relative one is placed under the root.
 */
package com.mathworks.install.command;

import java.io.File;

final class InstallationRootDirectoryResolver implements DirectoryResolver {
	
	private final String relativePath;
	
	InstallationRootDirectoryResolver(String relativePath){
		this.relativePath = relativePath;
	}
	
	public File resolveDirectory(File installationRoot) {
		File path = new File(relativePath);
		if(path.isAbsolute())
			return path;
		return new File(installationRoot, relativePath);
	}

}
