/*
 * A product offered for installation, with user selection, overwrite permission and download size.
 */
package com.mathworks.install;

public interface AvailableProduct extends Product {
    boolean isSelected();
    void setSelected(boolean selected);
    void setOverwrite(boolean canOverwrite);
    boolean canInstall();
    long getDownloadSize();
}
