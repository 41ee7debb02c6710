package com.mathworks.install.command;

/**
 * Queries about the local .NET framework and its code access security setup. The documented
 * lookups answer false rather than throwing when the underlying Win32 calls fail.
 */
interface NativeDotNet {
    /**
     * Checks for version 2 of the framework; version 4 has its own query below.
     */
    boolean isDotNetFrameworkVersionTwoInstalled();

    /**
     * Returns the root directory for the .Net framework.
     * 
     * @return .NET framework root directory
     */
    String getDotNetFrameworkLocation();

    /**
     * Returns true if a code sub group that matches the given parameters exists. Returns false in
     * all other cases and if the underlying Win32 requests fail.
     * 
     * @param codeGroupName
     * @param requiredPermissions
     * @return true if a matching code sub group is found
     */
    boolean doesCodeSubGroupExist(String codeGroupName, String requiredPermissions);

    /**
     * Returns true if the MW Security Zone exists. Returns false in all other cases and if the
     * underlying Win32 requests fail.
     * 
     * @param urlLocation
     * @return true if MWSecurity already exists
     */
    boolean doesMWSecurityZoneExist(String urlLocation);

    /**
     * Returns true if .Net Frame WorkVersion 4.0 installed
     * 
     * @return true if its installed
     */
    boolean isDotNetFrameWorkVersionFourInstalled();
}
