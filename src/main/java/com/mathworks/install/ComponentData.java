/*
 * Read-only view of a component's name, version, locale and platforms, with version comparison and
 * matching helpers.
 */
package com.mathworks.install;

import java.util.ArrayList;

public interface ComponentData {
    String getVersion();
    String getName();
    boolean isOlderThan(ComponentData otherComponentData);
    boolean hasPlatform(String platform);
    String getComponentNameAndVersion();
    boolean matches(String locale, String[] platforms);
    ArrayList<String> getPlatforms();
    String getLocale();
}
