/*
 * Wraps an InstallableProduct with mutable selection and overwrite flags and delegates every
 * product detail, such as name, version and download size, to the wrapped product. A product can
 * be installed only when both flags are true.
 */
package com.mathworks.install;

final class AvailableProductImpl implements AvailableProduct {
    private final InstallableProduct installableProduct;
    /**
     * Both flags start true, so a product can be installed by default unless the constructor
     * deselects it.
     */
    private boolean isSelected = true;
    private boolean canOverwrite = true;

    AvailableProductImpl(InstallableProduct installableProduct) {
        this.installableProduct = installableProduct;
        
        // Products numbered 0 start out deselected
        if (installableProduct.getProductData().getProductNumber() == 0) {
            // canOverwrite stays true, so calling setSelected(true) alone makes such a product
            // installable.
            isSelected = false;
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public int getProductNumber() {
        // Read from the product data on every call rather than cached.
        return installableProduct.getProductData().getProductNumber();
    }

    public void setOverwrite(boolean canOverwrite) {
        this.canOverwrite = canOverwrite;
    }

    public boolean canInstall() {
        // Example: selected but with setOverwrite(false) gives false, and only both flags true
        // gives true.
        return isSelected() && canOverwrite;
    }
    
    public long getDownloadSize() {
        return installableProduct.getDownloadSize();
    }
    
    public String getVersion() {
        return installableProduct.getProductData().getVersion();
    }
    
    public boolean isControlling() {
        return installableProduct.getProductData().isControlling();
    }
    
    public String getArchitecture() {
        return installableProduct.getProductData().getArchitecture();
    }
    
    public String getReleaseFamily() {
        return installableProduct.getReleaseFamily();
    }
    
    public String getReleaseDescription() {
        return installableProduct.getReleaseDescription();
    }
    
    public String getName() {
        return installableProduct.getProductData().getName();
    }

    public String getNameVersionReleaseAndReleaseDescription() {
        return installableProduct.getProductData().getNameVersionReleaseAndReleaseDescription();
    }
}
