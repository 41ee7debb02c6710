/*
 * Tests the InstallerBuilder. It reads archive folders in a start and finish pair, then builds an
 * Installer for a key covering given product numbers. The tests check products, dependencies,
 * options and byte counts, and adding archives later. They check that a corrupt archive is
 * reported while the rest are still read. They check version choice and filtering by release and
 * key, refusing a folder without a file list, and key checks without the native libraries.
 */
package com.mathworks.install;

import com.mathworks.install.InstallerTestSupport.Component;
import com.mathworks.install.InstallerTestSupport.ProductSpec;
import com.mathworks.instutil.JNIException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.mathworks.install.InstallerTestSupport.createInjector;
import static com.mathworks.install.InstallerTestSupport.fikFor;
import static com.mathworks.install.InstallerTestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class InstallerBuilderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final ProductSpec BETA = new ProductSpec("Beta", 6, "1.0", new Component("beta_common", "1.0", "bin/beta", "beta"));
    /**
     * Alpha requires Beta, so Beta shows up as Alpha's dependency.
     */
    private static final ProductSpec ALPHA = new ProductSpec("Alpha", 5, "1.0", new Component("alpha_common", "1.0", "bin/alpha", "alpha")).requires(BETA);

    /**
     * Reading starts in one call and ends in another. finishReadingArchives has to run before the
     * builder is finished and ready to build.
     */
    private InstallerBuilder readArchives(File... folders) throws Exception {
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        builder.startReadingArchives(folders);
        builder.finishReadingArchives();
        assertTrue(builder.isFinishedReadingArchives());
        return builder;
    }

    @Test
    public void readsArchivesAndChoosesProductsAndOptions() throws Exception {
        File archives = temp.newFolder("archives");
        ALPHA.writeArchive(archives);
        BETA.writeArchive(archives);
        InstallerBuilder builder = readArchives(archives);
        Installer installer = builder.buildInstaller(fikFor(5, 6));
        File destination = temp.newFolder("destination");

        assertEquals(Arrays.asList("Alpha 1.0", "Beta 1.0"), names(installer.getSelectedAvailableProducts()));
        assertEquals(Arrays.asList("Beta 1.0"), names(installer.getDependencies()));
        // Both selected products count as dependency satisfiers for the destination.
        assertEquals(2, installer.getDependencySatisfiers(destination).length);
        List<InstallOptionType> optionTypes = new ArrayList<>();
        for (InstallOption option : installer.getInstallOptionsForCurrentProductSelection()) {
            optionTypes.add(option.getType());
        }
        assertEquals(Arrays.asList(InstallOptionType.CLIENT_LICENSE_FILE, InstallOptionType.DESKTOP_SHORTCUT,
                InstallOptionType.START_MENU_SHORTCUT), optionTypes);
        assertEquals(2000, installer.getBytesRequired(destination));
        // the components' bytes and, a megabyte each, the post-install commands: classpath, configuration, licence file
        assertEquals(2000 + 3 * 1024 * 1024, installer.getInstallTotalUnits(destination));
        assertEquals(0, installer.getSelectedProductsAlreadyInstalled(destination).length);
        // The destination is empty and nothing is installed there, so the overwrite check passes
        // without an exception.
        installer.checkIfOverwritePossible(destination);

        File moreArchives = temp.newFolder("more");
        new ProductSpec("Gamma", 7, "1.0", new Component("gamma_common", "1.0", "bin/gamma", "gamma")).writeArchive(moreArchives);
        // Reads a further folder into the installer already built; with the wider key, Gamma joins
        // Alpha and Beta.
        builder.addArchives(new File[]{moreArchives}, installer, fikFor(5, 6, 7));
        assertEquals(Arrays.asList("Alpha 1.0", "Beta 1.0", "Gamma 1.0"), names(installer.getAvailableProducts()));
    }

    @Test
    public void corruptedArchiveIsReportedWhileTheOthersAreRead() throws Exception {
        File archives = temp.newFolder("archives");
        BETA.writeArchive(archives);
        File broken = new File(archives, "broken.zip");
        // Three bytes are not a valid zip, so this archive is reported as corrupt.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        builder.startReadingArchives(new File[]{archives});
        try {
            builder.finishReadingArchives();
            fail("the broken archive is not reported");
        } catch (CorruptedArchivesException e) {
            assertEquals(1, e.getCorruptedArchives().size());
            assertTrue(e.getCorruptedArchives().containsKey(broken));
        }
        // The corrupt archive did not stop Beta's archive from being read.
        assertEquals(Arrays.asList("Beta 1.0"), names(builder.buildInstaller(fikFor(6)).getAvailableProducts()));

        File moreArchives = temp.newFolder("more");
        ALPHA.writeArchive(moreArchives);
        // Reading can start again on the same builder, and the products read earlier are kept.
        builder.startReadingArchives(new File[]{moreArchives});
        builder.finishReadingArchives();
        assertEquals(Arrays.asList("Alpha 1.0", "Beta 1.0"), names(builder.buildInstaller(fikFor(5, 6)).getAvailableProducts()));
    }

    @Test
    public void olderVersionIsDeselectedAndOtherReleasesAndProductsOffTheKeyAreLeftOut() throws Exception {
        File archives = temp.newFolder("archives");
        new ProductSpec("Alpha", 5, "1.0", new Component("alpha_common", "1.0", "bin/alpha", "one")).writeArchive(archives);
        new ProductSpec("Alpha", 5, "2.0", new Component("alpha_common", "2.0", "bin/alpha", "two")).writeArchive(archives);
        ProductSpec otherRelease = new ProductSpec("Gamma", 7, "1.0", new Component("gamma_common", "1.0", "bin/gamma", "g"));
        // Gamma is on the key but belongs to another release, so it is left out.
        otherRelease.release = "R2019b";
        otherRelease.writeArchive(archives);
        BETA.writeArchive(archives);

        // The key covers products 5 and 7, so Beta, product 6, is left out as well.
        Installer installer = readArchives(archives).buildInstaller(fikFor(5, 7));

        assertEquals(Arrays.asList("Alpha 2.0", "Alpha 1.0"), names(installer.getAvailableProducts()));
        assertEquals(Arrays.asList("Alpha 2.0"), names(installer.getSelectedAvailableProducts()));
    }

    @Test
    public void folderWithAnInstallationButNoFileListCannotBeOverwritten() throws Exception {
        File archives = temp.newFolder("archives");
        BETA.writeArchive(archives);
        // newFolder returns the innermost bin/<ARCH> folder, and two getParentFile calls climb
        // back to destination. That folder looks like an installation but holds no file list.
        File destination = temp.newFolder("destination", "bin", InstallerTestSupport.ARCH).getParentFile().getParentFile();
        try {
            readArchives(archives).buildInstaller(fikFor(6)).checkIfOverwritePossible(destination);
            fail("the installation in the folder has no file list");
        } catch (InvalidInstallationFolderException expected) {
        }
    }

    @Test
    public void fileInstallationKeyIsRefusedWithoutTheNativeLibraries() throws Exception {
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        try {
            // The temporary root holds no native libraries, so the load fails with a JNIException
            // wrapping an UnsatisfiedLinkError.
            builder.loadNativeLibrary(temp.getRoot().getAbsolutePath());
            fail("the native libraries are not here");
        } catch (JNIException expected) {
            assertTrue(expected.getCause() instanceof UnsatisfiedLinkError);
        }
        try {
            // A null key is refused with InvalidFikException, before any native code is reached.
            builder.validateFik(null);
            fail("no key is valid");
        } catch (InvalidFikException expected) {
        }
        try {
            // A non-null key reaches the native check, which throws UnsatisfiedLinkError since
            // nothing was loaded.
            builder.validateFik("12345-67890-12345-67890");
            fail("no key is valid");
        } catch (UnsatisfiedLinkError expected) {
        }
        // No archives were read, so the builder is not finished reading.
        assertFalse(builder.isFinishedReadingArchives());
    }
}
