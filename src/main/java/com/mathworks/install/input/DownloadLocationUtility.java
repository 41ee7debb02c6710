/*
 * Static helpers that map a download base directory to folders under its "archives" subfolder,
 * choosing a component's folder from its locale and platforms.
 */
package com.mathworks.install.input;

import com.mathworks.install.ComponentData;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DownloadLocationUtility {

    private static final String COMMON_FOLDER = "common";

    private static final String ARCHIVES_FOLDER = "archives";

    /**
     * Private constructor, because the class holds only static members.
     */
    private DownloadLocationUtility(){

    }

    public static File getPathForReadingArchives(File baseDir) {
        return getArchivesFolderPath(baseDir);
    }

    /**
     * The locale must not be null. With an empty locale, a single platform gives
     * archives/<platform>, and zero or several platforms give archives/common. Otherwise the text
     * before the first underscore picks the folder, so locale "ja_JP" gives archives/doc_ja.
     */
    protected static File getLocationForComponentArchives(File baseDir, ComponentData componentData) {
        ArrayList<String> platformList = componentData.getPlatforms();
        String locale = componentData.getLocale();
        if (locale.isEmpty()) {
            if (platformList.size() == 1) {
                return new File(getArchivesFolderPath(baseDir), platformList.get(0));
            }
            return new File(getArchivesFolderPath(baseDir), COMMON_FOLDER);
        }
        else {
            StringTokenizer stringTokenizer = new StringTokenizer(locale, "_");
            return new File(getArchivesFolderPath(baseDir), "doc_" + stringTokenizer.nextToken());
        }
    }

    /**
     * Both branches give archives/<platform>, so "common" maps to archives/common like any other
     * name.
     */
    public static File getLocationForProductdata(File baseDir, String platform) {
        if (platform.equals(COMMON_FOLDER)) {
            return new File(getArchivesFolderPath(baseDir), COMMON_FOLDER);
        } else {
            return new File(getArchivesFolderPath(baseDir), platform);
        }
    }

    private static File getArchivesFolderPath(File baseDir) {
        // Joins the parts as a string, so base "/tmp/dl" becomes "/tmp/dl/archives".
        return new File(baseDir.getPath() + File.separator + ARCHIVES_FOLDER);
    }

}
