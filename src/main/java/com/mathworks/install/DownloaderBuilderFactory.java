/*
 * Makes a DownloaderBuilder for the given architecture strings and languages.
 */
package com.mathworks.install;

public interface DownloaderBuilderFactory {
    DownloaderBuilder createDownloaderBuilder(String[] archStrings, String[] languagesModel);
}
