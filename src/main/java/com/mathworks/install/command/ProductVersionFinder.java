package com.mathworks.install.command;

/**
 * Only lookup by resource name is defined here; locating and reading the VER file is up to
 * implementations.
 */
interface ProductVersionFinder {
	/**
	 * Returns the value for a product resource eg. BuildVersion/Release from the
	 * VER file.
	 * 
	 * @param resourceName
	 *            resource name
	 * @return resource value
	 */
	String getVerResource(String resourceName);
}
