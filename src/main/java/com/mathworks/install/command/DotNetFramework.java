/*
 * Registers and installs .NET assemblies, and reports whether a supported framework is present.
 */
package com.mathworks.install.command;

import java.io.File;

interface DotNetFramework {
    boolean registerAssembly(String groupName, File assemblyFile);

    boolean installAssembly(File assemblyFile, File productDirectory);

    boolean isAssemblyFrameworkAvailable();
}
