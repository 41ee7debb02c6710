/*
 * Targets an item can be built for: the installed help or the web.
 */
package com.mathworks.install.command.doc;

public enum DocDestination {
  INSTALL, WEB;
}
