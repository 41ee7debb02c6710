/*
 * Tests how InstalledProductFactory reads an installation folder. It installs Alpha with a key for
 * product 5 only, together with Delta, which is marked for install usage. It then checks that only
 * Alpha is listed as installed. It checks which product owns a file and which files no product
 * owns, and what an empty folder gives.
 */
package com.mathworks.install;

import com.mathworks.install.InstallerTestSupport.Component;
import com.mathworks.install.InstallerTestSupport.FlowHandler;
import com.mathworks.install.InstallerTestSupport.ProductSpec;

import java.io.File;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.mathworks.install.InstallerTestSupport.buildInstaller;
import static com.mathworks.install.InstallerTestSupport.createInjector;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InstalledProductFactoryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Installs Alpha and the non-customer-facing Delta, which the installer always installs. */
    private File installAlphaAndDelta() throws Exception {
        File archives = temp.newFolder("archives");
        File folder = temp.newFolder("installation");
        new ProductSpec("Alpha", 5, "1.0", new Component("alpha_common", "1.0", "bin/alpha", "alpha")).writeArchive(archives);
        ProductSpec delta = new ProductSpec("Delta", 8, "3.1", new Component("delta_common", "3.1", "bin/delta", "delta"));
        // With usage "install", Delta is installed even though the key below covers only product
        // 5.
        delta.usage = "install";
        delta.writeArchive(archives);
        buildInstaller(createInjector(archives), archives, 5).install(folder, temp.newFolder(), new FlowHandler());
        return folder;
    }

    @Test
    public void installedCustomerFacingProductsAreListed() throws Exception {
        File folder = installAlphaAndDelta();
        assertTrue(new File(folder, "bin/delta").isFile());

        // Lists only Alpha, with number, version, release and release description, even though
        // Delta's files are in the folder.
        Collection<InstalledProduct> products = InstalledProductFactory.getInstalledProducts(folder.getAbsolutePath());

        assertEquals(1, products.size());
        InstalledProduct alpha = products.iterator().next();
        assertEquals("Alpha", alpha.getName());
        assertEquals(5, alpha.getNumber());
        assertEquals("1.0", alpha.getVersion());
        assertEquals("R2020a", alpha.getRelease());
        assertEquals("NO_DESCRIPTION", alpha.getReleaseDescription());
    }

    @Test
    public void productsOwningFilesAndFilesNoProductOwnsAreFound() throws Exception {
        File folder = installAlphaAndDelta();
        String owned = new File(folder, "bin/alpha").getAbsolutePath();
        // bin/mine is never written, so no file list names it and it comes back as unowned.
        String unowned = new File(folder, "bin/mine").getAbsolutePath();

        OwningProductResponse response = InstalledProductFactory.getOwningProducts(folder.getAbsolutePath(), new String[]{owned, unowned});

        assertEquals(1, response.getOwningProducts().length);
        assertEquals("Alpha", response.getOwningProducts()[0].getName());
        assertArrayEquals(new String[]{unowned}, response.getUnownedFiles());
    }

    @Test
    public void folderWithNothingInstalledHasNoProductsAndOwnsNothing() throws Exception {
        String folder = temp.newFolder("empty").getAbsolutePath();
        String path = new File(folder, "bin/alpha").getAbsolutePath();

        // An empty folder gives no products, and it returns every queried path as unowned instead
        // of failing.
        assertTrue(InstalledProductFactory.getInstalledProducts(folder).isEmpty());
        OwningProductResponse response = InstalledProductFactory.getOwningProducts(folder, new String[]{path});
        assertEquals(0, response.getOwningProducts().length);
        assertArrayEquals(new String[]{path}, response.getUnownedFiles());
    }
}
