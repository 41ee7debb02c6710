/*
 * Tests the Installer end to end. Alpha requires Beta, and both share one component. The tests
 * install them with a client licence file and a symbolic link option, then check files, commands,
 * records and observer events. Other tests cancel an install, install over an older version,
 * uninstall one product while keeping what the other needs, and name the products that depend on
 * one being removed.
 */
package com.mathworks.install;

import com.google.inject.Injector;
import com.mathworks.install.InstallerTestSupport.Component;
import com.mathworks.install.InstallerTestSupport.FlowHandler;
import com.mathworks.install.InstallerTestSupport.ProductSpec;
import com.mathworks.install.InstallerTestSupport.RecordingObserver;
import com.mathworks.install.InstallerTestSupport.TestConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.mathworks.install.InstallerTestSupport.buildInstaller;
import static com.mathworks.install.InstallerTestSupport.createInjector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class InstallerImplTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both Alpha and Beta include this component, so removing Alpha has to leave its file in
     * place.
     */
    private static final Component SHARED = new Component("shared_common", "1.0", "toolbox/shared/shared.m", "shared");
    private static final ProductSpec BETA = new ProductSpec("Beta", 6, "1.0",
            new Component("beta_common", "1.0", "bin/beta", "beta"), SHARED);
    /**
     * The arguments after name and version are path and content pairs; the .jcp entry adds the jar
     * path that later appears in classpath.txt.
     */
    private static final ProductSpec ALPHA = new ProductSpec("Alpha", 5, "1.0",
            new Component("alpha_common", "1.0", "bin/alpha", "alpha", "toolbox/local/classpath/alpha.jcp", "$matlabroot/java/jar/alpha.jar"),
            SHARED).requires(BETA);

    private File archives;
    private File folder;
    private File linkFolder;

    @Before
    public void writeArchives() throws Exception {
        archives = temp.newFolder("archives");
        // The installation folder is only named here, not created, so install itself creates it.
        folder = new File(temp.getRoot(), "installation");
        linkFolder = temp.newFolder("links");
        ALPHA.writeArchive(archives);
        BETA.writeArchive(archives);
    }

    /**
     * Asks for a symbolic link in linkFolder; after the install, links/alpha points to bin/alpha.
     */
    private InstallOption symbolicLinkOption() {
        InstallOption option = new InstallOptionImpl(null, true, InstallOptionType.SYMBOLIC_LINK);
        option.setContext(linkFolder.getAbsolutePath());
        return option;
    }

    /** Installs Alpha and Beta with the client licence file and the symbolic link; returns the licence file. */
    private File installAlphaAndBeta(RecordingObserver observer) throws Exception {
        File licenseFile = temp.newFile("license.lic");
        FileUtils.writeStringToFile(licenseFile, "SERVER licensehost 0 27000\nUSE_SERVER\n", StandardCharsets.UTF_8);
        Installer installer = buildInstaller(createInjector(archives), archives, 5, 6);
        List<InstallOption> options = new ArrayList<>();
        for (InstallOption option : installer.getInstallOptionsForCurrentProductSelection()) {
            // Only the client licence option is kept, with the licence file as its context; every
            // other offered option is dropped.
            if (option.getType() == InstallOptionType.CLIENT_LICENSE_FILE) {
                option.setContext(licenseFile.getAbsolutePath());
                options.add(option);
            }
        }
        options.add(symbolicLinkOption());
        installer.setInstallOptions(options.toArray(new InstallOption[0]));
        FlowHandler handler = new FlowHandler();
        installer.install(folder, temp.newFolder(), handler, observer);
        // The handler collects exceptions from the install instead of throwing them; the list is
        // expected to be empty.
        assertEquals(new ArrayList<Throwable>(), handler.exceptions);
        return licenseFile;
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    private static List<String> installedProducts(File folder) {
        List<String> names = new ArrayList<>();
        for (InstalledProduct product : InstalledProductFactory.getInstalledProducts(folder.getAbsolutePath())) {
            names.add(product.getName() + ' ' + product.getVersion());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void installsProductsRunsTheirCommandsAndRecordsThem() throws Exception {
        RecordingObserver observer = new RecordingObserver();
        File licenseFile = installAlphaAndBeta(observer);

        assertEquals("alpha", read(new File(folder, "bin/alpha")));
        // The installed file keeps its execute permission.
        assertTrue(new File(folder, "bin/alpha").canExecute());
        assertEquals("beta", read(new File(folder, "bin/beta")));
        assertEquals("shared", read(new File(folder, "toolbox/shared/shared.m")));
        assertTrue(new File(folder, "appdata/version.xml").isFile());
        assertEquals(Arrays.asList("Alpha 1.0", "Beta 1.0"), installedProducts(folder));

        // The given licence file is copied into licenses/network.lic with its content unchanged.
        assertEquals(read(licenseFile), read(new File(folder, "licenses/network.lic")));
        assertEquals(new File(folder, "bin/alpha").getAbsolutePath(),
                Files.readSymbolicLink(new File(linkFolder, "alpha").toPath()).toString());
        assertTrue(read(new File(folder, "toolbox/local/classpath.txt")).contains("$matlabroot/java/jar/alpha.jar"));
        // The configuration saved into the folder loads back as the configuration the test
        // injector provides.
        assertTrue(new InstallConfigurationPersistenceImpl().load(folder) instanceof TestConfiguration);

        assertTrue(observer.events.containsAll(Arrays.asList("addProduct Alpha 1.0", "addProduct Beta 1.0",
                "addComponent alpha_common", "addComponent beta_common", "addComponent shared_common")));
        assertEquals("finished", observer.events.get(observer.events.size() - 1));
        assertTrue(observer.files.contains(new File(folder, "bin/alpha")));
        // The three commands alone add 3 * 1024 * 1024 units, so the total has to exceed that.
        assertTrue(observer.units > 3 * 1024 * 1024);
    }

    @Test
    public void cancelStopsTheInstall() throws Exception {
        Installer installer = buildInstaller(createInjector(archives), archives, 5, 6);
        RecordingObserver observer = new RecordingObserver();
        try {
            // With FlowHandler(0), the install throws InterruptedException before appdata is
            // written and before finished is reported.
            installer.install(folder, temp.newFolder(), new FlowHandler(0), observer);
            fail("the install was not cancelled");
        } catch (InterruptedException expected) {
        }
        assertFalse(new File(folder, "appdata").exists());
        assertFalse(observer.events.contains("finished"));
    }

    @Test
    public void installOverAnOlderVersionRemovesIt() throws Exception {
        File oldArchives = temp.newFolder("old");
        File newArchives = temp.newFolder("new");
        // Only the old version has bin/gamma1, so the install over it must remove that file.
        new ProductSpec("Gamma", 7, "1.0", new Component("gamma_common", "1.0", "bin/gamma", "one", "bin/gamma1", "old")).writeArchive(oldArchives);
        new ProductSpec("Gamma", 7, "2.0", new Component("gamma_common", "2.0", "bin/gamma", "two")).writeArchive(newArchives);
        buildInstaller(createInjector(oldArchives), oldArchives, 7).install(folder, temp.newFolder(), new FlowHandler());

        Injector injector = createInjector(newArchives);
        // Loads the existing file lists through a builder from the same injector that builds the
        // new installer.
        injector.getInstance(InstallerBuilder.class).loadFileListData(folder);
        Installer installer = buildInstaller(injector, newArchives, 7);
        installer.checkIfOverwritePossible(folder);
        // Gamma 2.0 is listed as already installed because an older Gamma is in the folder.
        assertEquals(Arrays.asList("Gamma 2.0"), InstallerTestSupport.names(installer.getSelectedProductsAlreadyInstalled(folder)));
        installer.install(folder, temp.newFolder(), new FlowHandler());

        assertEquals("two", read(new File(folder, "bin/gamma")));
        assertFalse(new File(folder, "bin/gamma1").exists());
        assertEquals(Arrays.asList("Gamma 2.0"), installedProducts(folder));
    }

    /**
     * Builds an uninstaller from the folder's file lists and selects only the named product,
     * clearing the selection of every other one.
     */
    private Installer uninstallerSelecting(String productName) throws Exception {
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        builder.loadFileListData(folder);
        Installer uninstaller = builder.buildInstallerForUninstaller(folder);
        for (AvailableProduct product : uninstaller.getAvailableProducts()) {
            product.setSelected(product.getName().equals(productName));
        }
        return uninstaller;
    }

    @Test
    public void uninstallRemovesAProductAndKeepsWhatAnotherNeeds() throws Exception {
        installAlphaAndBeta(new RecordingObserver());
        Installer uninstaller = uninstallerSelecting("Alpha");
        uninstaller.setUninstallOptions(symbolicLinkOption());
        assertTrue(uninstaller.getUninstallTotalUnits(folder) > 0);
        RecordingObserver observer = new RecordingObserver();

        uninstaller.uninstall(folder, new FlowHandler(), observer);

        assertFalse(new File(folder, "bin/alpha").exists());
        // Alpha's classpath folder goes along with its files.
        assertFalse(new File(folder, "toolbox/local/classpath").exists());
        assertEquals("beta", read(new File(folder, "bin/beta")));
        assertEquals("shared", read(new File(folder, "toolbox/shared/shared.m")));
        // NOFOLLOW_LINKS checks the link itself, so a link left dangling would still count as
        // present.
        assertFalse(Files.exists(new File(linkFolder, "alpha").toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertEquals(Arrays.asList("Beta 1.0"), installedProducts(folder));
        assertTrue(observer.events.contains("removeProduct Alpha 1.0"));
        assertTrue(observer.files.contains(new File(folder, "bin/alpha")));
        assertEquals("finished", observer.events.get(observer.events.size() - 1));
    }

    @Test
    public void productsThatNeedARemovedProductAreNamed() throws Exception {
        installAlphaAndBeta(new RecordingObserver());
        Collection<String> dependents = new ArrayList<>();
        // Removing Beta names Alpha, since Alpha requires Beta.
        for (Product product : uninstallerSelecting("Beta").getProductsThatDependOnProductsToBeUninstalled(folder)) {
            dependents.add(product.getName());
        }
        assertEquals(Arrays.asList("Alpha"), dependents);
    }

    @Test
    public void folderWithNothingInstalledCannotBeUninstalled() throws Exception {
        folder = temp.newFolder("empty");
        try {
            // With no file lists in the folder, building the uninstaller fails with
            // InvalidInstallationFolderException.
            uninstallerSelecting("Alpha");
            fail("nothing is installed");
        } catch (InvalidInstallationFolderException expected) {
            assertEquals("There are no products to uninstall in this folder.", expected.getMessage());
        }
    }
}
