package com.mathworks.install.input;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the download URL of each component named in the release data: the component archives of a
 * release are served under one base URL as {@code <base>/<name>_<version>.zip}.
 */
public final class ComponentURLProvider {
    private final String baseURL;
    private final Map<String, String> componentURLs = new ConcurrentHashMap<String, String>();

    public ComponentURLProvider(final String baseURL) {
        this.baseURL = baseURL.endsWith("/") ? baseURL : baseURL + '/';
    }

    public void add(final String componentName, final String componentVersion) {
        componentURLs.put(getKey(componentName, componentVersion), baseURL + componentName + '_' + componentVersion + ".zip");
    }

    public String getURL(final String componentName, final String componentVersion) {
        return componentURLs.get(getKey(componentName, componentVersion));
    }

    private static String getKey(final String componentName, final String componentVersion) {
        return componentName + ' ' + componentVersion;
    }
}
