/* Stand-in for the maker's net library: provides hyperlinks shown in setup notes. */
package com.mathworks.net.hyperlink;

public interface HyperlinkProvider {
}
