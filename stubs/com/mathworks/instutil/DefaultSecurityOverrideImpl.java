/* Stand-in for the maker's instutil library: the default security settings (none overridden). */
package com.mathworks.instutil;

public class DefaultSecurityOverrideImpl implements SecurityOverride {
    public DefaultSecurityOverrideImpl() {
    }
}
