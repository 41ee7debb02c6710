/* Stand-in for the maker's instutil library: an in-memory registry shared by the whole process (there is no
   Windows registry here); keys are compared case-insensitively like the Windows registry. */
package com.mathworks.instutil;

import java.util.Map;
import java.util.TreeMap;

public class RegistryImpl implements Registry {
    // Subkey path (root\subKey) -> value name -> value.
    private static final Map<String, Map<String, String>> STORE = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public RegistryImpl() {
    }

    private static String key(String root, String subKey) {
        return root + "\\" + subKey;
    }

    @Override
    public String getRegKeyValue(String root, String subKey, String name) {
        synchronized (STORE) {
            Map<String, String> values = STORE.get(key(root, subKey));
            return values == null ? null : values.get(name);
        }
    }

    @Override
    public void setRegKeyValue(String root, String subKey, String name, String value) {
        synchronized (STORE) {
            Map<String, String> values = STORE.computeIfAbsent(key(root, subKey),
                    k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }

    @Override
    public void deleteRegKeyIfValueMatches(String root, String subKey, String name, String value) {
        synchronized (STORE) {
            String current = getRegKeyValue(root, subKey, name);
            if (current != null && current.equalsIgnoreCase(value)) {
                STORE.remove(key(root, subKey));
            }
        }
    }
}
