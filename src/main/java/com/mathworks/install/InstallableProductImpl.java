/*
 * Holds one product with its required components and products, release strings, usage strategy,
 * state and XML. Components are kept by name in insertion order. The size queries look each
 * component up in the ComponentContainer for the product's own architecture and sum the results,
 * and the support check hands the remaining size to the usage strategy. writeOutXML writes each
 * XML entry to a productdata file, but only when the full download size is nonzero.
 */
package com.mathworks.install;

import com.mathworks.install.input.DownloadLocationUtility;
import com.mathworks.install.usage.UsageStrategy;
import com.mathworks.install.usage.UsageStrategyFactory;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

final class InstallableProductImpl implements InstallableProduct {

    private final Product product;
    private final ComponentContainer componentContainer;
    /**
     * A LinkedHashMap keyed by name, so iteration follows insertion order. A repeated name in the
     * constructor replaces the value but keeps its first position, while addComponents keeps the
     * first value.
     */
    private final Map<String, ComponentData> requiredComponents;
    private Product[] requiredProducts;
    private String releaseFamily;
    private String releaseDescription;
    private UsageStrategy usageStrategy;
    private ProductState productState;
    /**
     * Maps XML content, the key, to the value that chooses the product data directory; adding the
     * same content again keeps only the later value.
     */
    private Map<String, String> xml;
    private static final Product[] NO_REQUIRED_PRODUCTS = new Product[0];

    InstallableProductImpl(final Product product, final ComponentData[] components, final ComponentContainer componentContainer) {
        productState = ProductState.NOTHING;
        // This default strategy stays until setInstallerTypeUsage replaces it.
        usageStrategy = UsageStrategyFactory.createUsageStrategy();
        xml = new HashMap<String, String>();
        this.product = product;
        this.componentContainer = componentContainer;
        requiredComponents = new LinkedHashMap<String, ComponentData>();
        for (final ComponentData component : components) {
            requiredComponents.put(component.getName(), component);
        }
        requiredProducts = NO_REQUIRED_PRODUCTS;
    }

    @Override
	public Product[] getRequiredProducts() {
        // Cloned so callers can't change the stored array, though the Product objects are shared.
        return requiredProducts.clone();
    }

    @Override
	public String getReleaseFamily() {
        return releaseFamily;
    }

    @Override
	public String getReleaseDescription() {
        return releaseDescription;
    }

    @Override
	public ComponentData[] getRequiredComponents(final String platformName) {
        final Collection<ComponentData> comps = new ArrayList<ComponentData>();
        for (final ComponentData component : requiredComponents.values()) {
            // Filters by the platform passed in, whereas the size methods filter by the product's
            // architecture.
            if (component.hasPlatform(platformName)) {
                comps.add(component);
            }
        }
        return comps.toArray(new ComponentData[comps.size()]);
    }

    @Override
	public Product getProductData() {
        return product;
    }

    @Override
	public boolean matchesDependency(final Product prod) {
        // Compares product numbers only, ignoring names and versions.
        return product.getProductNumber() == prod.getProductNumber();
    }

    @Override
    public boolean isSupported(final InstallConfiguration installConfig, final ValidatedFik fik) {
        // Uses the remaining size, so components already downloaded count as 0.
        return usageStrategy.isSupported(installConfig, fik, product, getDownloadSize());
    }

    @Override
    public boolean canActivate(final InstallConfiguration installConfig) {
        return usageStrategy.canActivate(installConfig);
    }

    @Override
    public boolean isCustomerFacing() {
        return usageStrategy.isCustomerFacing();
    }

    @Override
	public long getDownloadSize() {
        return visitInstallableComponents(new InstallableComponentVisitor() {
            @Override
            public long getValue(final InstallableComponent component) {
                return component.getRemainingDownloadSize();
            }
        });
    }

    private long getActualDownloadSize() {
        return visitInstallableComponents(new InstallableComponentVisitor() {
            @Override
            public long getValue(final InstallableComponent component) {
                return component.getDownloadSize();
            }
        });
    }

    private long visitInstallableComponents(final InstallableComponentVisitor visitor) {
        long ret = 0;
        for (final ComponentData comp : requiredComponents.values()) {
            if (comp.hasPlatform(product.getArchitecture())) {
                final InstallableComponent installableComp = componentContainer.getInstallableComponent(comp);
                // A component the container doesn't supply adds nothing rather than failing.
                if (installableComp != null) {
                    ret += visitor.getValue(installableComp);
                }
            }

        }
        return ret;
    }

    @Override
	public String[] getXML() {
        // Returns the XML contents, which are the map keys, in unspecified HashMap order.
        return new ArrayList<String>(xml.keySet()).toArray(new String[xml.size()]);
    }

    @Override
    public boolean isSupported(final InstallConfiguration installConfig) {
        return usageStrategy.isSupported(installConfig, product);
    }

    @Override
    public void writeOutXML(final File downloadLocation) throws IOException {
        // Uses the full size, not the remaining one, so XML is still written after everything is
        // downloaded; a product with no matching components writes nothing.
        if (getActualDownloadSize() > 0) {
            for (final Map.Entry<String, String> entry : xml.entrySet()) {
                final File dataDir = DownloadLocationUtility.getLocationForProductdata(downloadLocation, entry.getValue());
                // The random suffix gives several entries of the same product that land in one
                // directory distinct file names.
                FileUtils.writeStringToFile(new File(dataDir, "productdata_" + getProductData().getName() + "_" + getRandomNumber() + ".xml"), entry.getKey());
            }
        }
    }

    // Non-negative random number appended to the productdata file name
    private static long getRandomNumber() {
        // generate random number
        long random = new SecureRandom().nextLong();
        // Math.abs(Long.MIN_VALUE) is still negative, so that one value maps to 0; any other
        // value, such as -42, becomes 42.
        if (random == Long.MIN_VALUE) {
            random = 0;
        } else {
            random = Math.abs(random);
        }
        return random;
    }

    public void addComponents(final ComponentData[] installableComponents) {
        for (final ComponentData comp : installableComponents) {
            // Existing names win, so earlier components are never replaced.
            if (!requiredComponents.containsKey(comp.getName())) {
                requiredComponents.put(comp.getName(), comp);
            }
        }
    }

    public void setRequiredProds(final Product[] installableProducts) {
        requiredProducts = installableProducts.clone();
    }

    public void setReleaseFamily(final String currentRelease) {
        releaseFamily = currentRelease;
    }

    public void setReleaseDescription(final String desc) {
        releaseDescription = desc;
    }

    ProductState getState() {
        return productState;
    }

    void setState(final ProductState state) {
        productState = state;
    }

    void setInstallerTypeUsage(final String[] usage) {
        usageStrategy = UsageStrategyFactory.createUsageStrategy(usage);
    }

    public void addXML(final String key, final String value) {
        xml.put(key, value);
    }

    private interface InstallableComponentVisitor {

        long getValue(final InstallableComponent component);
    }
}
