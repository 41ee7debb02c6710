/*
 * Manages the license server service through native calls, with files expected under etc and then
 * the architecture folder inside the install root. Existence is checked by passing the path of
 * lmgrd.exe in that folder to native code. Install passes the folder and the network license
 * location, each ending in a separator, to the native installer. Stop and remove pass no path, so
 * they act on whatever service the native side resolves. All results go through the base class's
 * code mapping.
 */
package com.mathworks.install.service;

import com.mathworks.instutil.licensefiles.LicenseLocationFactory;

import java.io.File;

/**
 * Windows implementation of license manager service manager. Also includes the necessary JNI
 * calls to control services
 */
final class LicenseManagerServiceWindows extends AbstractServiceWindows {
    
    private final String myArch;
    private final LicenseLocationFactory licLocationFactory;

    LicenseManagerServiceWindows(final LicenseLocationFactory licenseLocationFactory, final String arch){
        myArch = arch;
        licLocationFactory = licenseLocationFactory;
    }

    int exists( final File fileLocation, final StringBuffer errorThrown){

        final String path = getPathToLmgrd( fileLocation);
        return flexServiceExists( path, errorThrown);

    }

    private String getPathToLmgrd( final File fileLocation){
        // For example, root C:\R and arch a give C:\R\etc\a\lmgrd.exe.
        return new File( getLocation( fileLocation), "lmgrd.exe").getAbsolutePath();
    }

    public String getDisplayName() {
        return "MATLAB License Server";
    }

    public File getLocation( final File installRoot) {
        // The arch value given at construction picks the subfolder, so one instance always points
        // at one architecture.
        return new File( installRoot, "etc"+File.separator+myArch);
    }

    int stop( final StringBuffer errorThrown) {
        return stopFlexService( errorThrown);
    }

    /**
     * The file location is ignored here, because the native delete takes no path.
     */
    int remove( final File fileLocation, final StringBuffer errorThrown) {
        return deleteFlexService( errorThrown);
    }

    public void install( final File installRoot) throws ServiceException {

        final String serviceRoot =
                getLocation( installRoot).getAbsolutePath().concat( File.separator);
        // The license location comes from the factory for this install root, and a separator is
        // appended as with the service root.
        final String licenceLocation =
                licLocationFactory.getNetworkServerLicenseLocation( installRoot.getAbsolutePath()).getLicenseLocation().
                concat( File.separator);

        final StringBuffer errorThrown = new StringBuffer();
        final int result = installFlexService(serviceRoot, licenceLocation, errorThrown);
        // Only 0 is treated as failure, matching the stop and remove checks in the base class.
        if (result == 0) {
            throw new UnableToInstallServiceException( errorThrown);
        }
    }

    private native int flexServiceExists( String serviceLocation, StringBuffer errorThrown);
    private native int deleteFlexService(StringBuffer errorThrown);
    private native int stopFlexService(StringBuffer errorThrown);
    private native int installFlexService(String serviceRoot, String licenceLocation, StringBuffer errorThrown);

}
