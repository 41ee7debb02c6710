/*
 * Keeps three synchronized maps: component data by "name version", installable components by data,
 * and the installed subset. createComponent hands out one shared data object per name and version.
 * Both add methods reuse any existing installable component for that data, so later calls do not
 * replace the first call's file name, sizes or source provider. Data objects compare by identity,
 * so lookups only hit when callers pass the instance that createComponent returned.
 */
package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;
import com.mathworks.install.input.NoOpComponentSourceProvider;
import com.mathworks.instutil.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class ComponentContainerImpl implements ComponentContainer {
    /**
     * The key is the name and version joined by a space; locale and platforms are not part of it.
     */
    private final Map<String, ComponentData> componentFlyweightMap = new HashMap<String, ComponentData>();
    private final Map<ComponentData, InstallableComponent> componentToInstallableComponentMap = new HashMap<ComponentData, InstallableComponent>();
    private final Map<ComponentData, InstallableComponent> installedComponentMap = new HashMap<ComponentData, InstallableComponent>();

    public synchronized InstallableComponent addInstallableComponent(
            ComponentData componentData,
            String xml,
            String componentFileName,
            String componentBaseName,
            String releaseFamily,
            String type,
            long uncompressedBytes,
            long size,
            ComponentSourceProvider componentSourceProvider,
            String... componentSourceIds) {
        // When an entry already exists, the new xml, file name, type, sizes and source ids are
        // ignored.
        InstallableComponent installableComponent = componentToInstallableComponentMap.get(componentData);
        if(installableComponent == null) {
            installableComponent = new InstallableComponentImpl(
                    componentData,
                    xml,
                    componentFileName,
                    type, 
                    uncompressedBytes, 
                    size, 
                    componentSourceProvider,
                    componentSourceIds);
            componentToInstallableComponentMap.put(componentData, installableComponent);
        }

        // Runs on every call, including repeats, so the given provider is told about the component
        // even when the stored component was built with another provider.
        componentSourceProvider.addComponent(componentData.getComponentNameAndVersion());

        return installableComponent;
    }

    public synchronized InstallableComponent addUninstallableComponent(
            ComponentData componentData, String xml,
            String componentFileName,
            String componentBaseName,
            String releaseFamily,
            String type,
            long uncompressedBytes,
            long size) {
        InstallableComponent installableComponent = componentToInstallableComponentMap.get(componentData);
        if(installableComponent == null) {
            // Uninstallable components get a new NoOpComponentSourceProvider and no source ids.
            installableComponent = new InstallableComponentImpl(
                    componentData, 
                    xml, 
                    componentFileName,
                    type, 
                    uncompressedBytes, 
                    size, 
                    new NoOpComponentSourceProvider());
            componentToInstallableComponentMap.put(componentData, installableComponent);
        }

        // Marks the component as installed whether it is new or was already registered as
        // installable.
        installedComponentMap.put(componentData, installableComponent);

        return installableComponent;
    }

    public synchronized ComponentData createComponent(final String name, final String version, final String locale, final String[] platform) {
        // Example: name "core" and version "1.2" give the key "core 1.2", and a later call with
        // the same name and version but another locale returns the first instance.
        final String key = name + " " + version;
        ComponentData componentData = componentFlyweightMap.get(key);
        if(componentData == null) {
            componentData = new ComponentDataFlyweight(name, version, locale, platform);
            componentFlyweightMap.put(key, componentData);
        } else  {
            if(!componentData.matches(locale, platform)) {
            }
        }

        return componentData;
    }

    public synchronized InstallableComponent getInstallableComponent(ComponentData component) {
        return componentToInstallableComponentMap.get(component);
    }

    public synchronized InstallableComponent[] getInstalledComponents() {
        // Returns a new array on each call, in HashMap iteration order rather than insertion
        // order.
        return installedComponentMap.values().toArray(new InstallableComponent[installedComponentMap.size()]);
    }

    /**
     * Removal is keyed by the component's data and touches only the installed map, so the
     * component can still be found with getInstallableComponent.
     */
    public synchronized void uninstallComponents(InstallableComponent[] componentsToUninstall) {
        for(InstallableComponent component : componentsToUninstall) {
            installedComponentMap.remove(component.getComponentData());
        }
    }

    /**
     * Fields are fixed after construction and equality is identity, since equals and hashCode are
     * not overridden.
     */
    private static final class ComponentDataFlyweight implements ComponentData {
        private final String componentName;
        private final String version;
        private final Collection<String> platforms = new ArrayList<String>();
        private final String locale;

        ComponentDataFlyweight(final String name, final String version, final String locale, final String[] platforms) {
            this.componentName = name;
            this.version = version;
            this.locale = locale;
            // Copies the array's elements, so later changes to the caller's array do not affect
            // this object; a null array throws NullPointerException.
            this.platforms.addAll(Arrays.asList(platforms));
        }

        public String getVersion() {
            return version;
        }

        public String getName() {
            return componentName;
        }

        public boolean isOlderThan(ComponentData otherComponentData) {
            // True only for a strictly negative comparison, so equal versions are not older.
            return VersionUtils.compareVersionNumbers(getVersion(), otherComponentData.getVersion()) < 0;
        }

        public boolean hasPlatform(String platform) {
            for(String installedPlatform : platforms) {
                // The comparison ignores case, so "WIN64" matches a stored "win64".
                if(installedPlatform.equalsIgnoreCase(platform)) {
                    return true;
                }
            }

            return false;
        }

        public String getComponentNameAndVersion() {
            return getName() + ' ' + getVersion();
        }

        public boolean matches(String localeToMatch, String[] platformsToMatch) {
            // The locale must match exactly, and the platforms must match in the same order and
            // count; a null locale argument throws NullPointerException.
            return localeToMatch.equals(locale) &&
            Arrays.equals(platformsToMatch, platforms.toArray(new String[platforms.size()]));
        }

        public ArrayList<String> getPlatforms() {
            // Returns a copy, so callers cannot change the stored platforms.
            return new ArrayList<String>(platforms);
        }

        public String getLocale() {
            return locale;
        }
    }
}
