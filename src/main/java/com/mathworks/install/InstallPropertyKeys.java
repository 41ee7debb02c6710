package com.mathworks.install;

/**
 * Property name constants; changing a value changes the key that is read.
 */
public interface InstallPropertyKeys {

    /**
     * Name of the property for UDC log file path
     */
    String UDC_LOG_FILE = "udcLogFile";

    /**
     * Name of the property for Install The Bat
     */
    String BAT = "bat";
    
    /**
     * Name of the property to disable reporting install lifecycle events
     */
    String DISABLE_EVENTS = "disableEvents";

}
