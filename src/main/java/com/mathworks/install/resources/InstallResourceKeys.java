/*
 * Each constant holds one key into the installer's resource bundle, and getString turns that key
 * into localized text. It looks the key up for the current locale and fills the text's
 * placeholders with the caller's arguments through MessageFormat. The locale and bundle are
 * resolved on every call, and nothing is cached between lookups. The exception classes in this
 * package pass native error text as the single argument.
 */
package com.mathworks.install.resources;

import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.ResourceLocaleFactory;

import java.text.MessageFormat;

/** install resource keys. */
public enum InstallResourceKeys {

    /**
     * The string given to each constant is the lookup key, not the text shown to the user.
     */
    EXTRACT_TITLE("extract.title"),
    DOWNLOAD_RETRY_MESSAGE("exception.download.retry"),
    INSTALL_RETRY_MESSAGE("exception.install.retry"),
    DLL_REGISTRATION_TIMEOUT_TITLE("registration.timeout.title"),
    DLL_REGISTRATION_TIMEOUT_MESSAGE("registration.timeout.msg"),
    REG_ASSEMBLY_ERROR_MESSAGE("dotnet.codesubgroup.exception"),
    GAC_INSTALL_ERROR_MESSAGE("dotnet.gacinstall.exception"),
    DOT_NET_BUILDER_ERROR_MESSAGE("netbuilder.error"),
    MATLAB_OLE_TITLE("matlab.oleserver.title"),
    MATLAB_OLE_MESSAGE("matlab.oleserver.errormsg"),
    MATLAB_SHORTCUT("matlab.shortcut"),
    MATLAB_SHORTCUT_COMMENTS("matlab.shortcut.comments"),
    ACTIVATE_MATLAB("activate.matlab"),
    DEACTIVATE_MATLAB("deactivate.matlab"),
    POLYSPACE_BUG_FINDER_SHORTCUT("polyspace.bug.finder.shortcut"),
    POLYSPACE_BUG_FINDER_COMMENTS("polyspace.bug.finder.comments"),
    POLYSPACE_CODE_PROVER_SHORTCUT("polyspace.code.prover.shortcut"),
    POLYSPACE_CODE_PROVER_COMMENTS("polyspace.code.prover.comments"),

    //Service installer
    SERVICE_ERROR_NOT_FOUND("serviceerroralert.notfound"),
    SERVICE_ERROR_NOT_STOPPED("serviceerroralert.notstopped"),

    //Overwrite installer component
    ERROR_NO_FILE_LIST("overwrite.error.nofilelist"),
    ERROR_INCOMPATIBLE_FILE_LIST_VERSION("overwrite.error.filelistversion"),
    ERROR_INCOMPATIBLE_FILE_LIST_USAGE("overwrite.error.filelistusage"),
    ERROR_WIN32_ON_WIN64("overwrite.error.win32onwin64"),
    ERROR_WIN64_ON_WIN32("overwrite.error.win64onwin32"),

    //uninstaller
    ERROR_UNINSTALL_NOPRODUCTS_MESSAGE("uninstall.error.msg1"),

    MATLAB_UNINSTALL_PROGRAMS_ENTRY("matlab.uninstall.programs.entry"),
    MPS_UNINSTALL_PROGRAMS_ENTRY("mps.uninstall.programs.entry"),

    ITEM_WITH_ARCH_QUALIFICATION("item.with.arch.qualification");
    
    /**
     * Set once by the constructor and never reassigned, so each constant always maps to the same
     * key.
     */
    private String resourceKey;
    
    InstallResourceKeys(String resourceKey) {
        this.resourceKey = resourceKey;
    }
    
    /**
     * MessageFormat puts args[0] in place of {0}, args[1] in place of {1}, and so on. A
     * placeholder with no matching argument stays as written, and extra arguments are ignored.
     * Single quotes in the bundle text act as MessageFormat escape characters.
     */
    public String getString(Object ... args) {
        return MessageFormat.format(getBundleString(), args);
    }
    
    private String getBundleString() {
        String bundleName = "com.mathworks.install.resources.RES_Install";
        // A new PlatformImpl and resource locale are built for each lookup, so the locale is
        // chosen at call time and not when the enum loads.
        return ResourceLocaleFactory.createResourceLocale(new PlatformImpl()).getBundle(bundleName).getString(resourceKey);
    }
}
