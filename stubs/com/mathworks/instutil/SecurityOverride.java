/* Stand-in for the maker's instutil library: marker for the security settings file operations run with. */
package com.mathworks.instutil;

public interface SecurityOverride {
}
