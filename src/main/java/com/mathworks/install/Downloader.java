/*
 * A SoftwareManager type that adds no methods of its own.
 */
package com.mathworks.install;

public interface Downloader extends SoftwareManager {
}
