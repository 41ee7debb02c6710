/*
 * Tests the download path from a local HTTP server. Each test serves an installer archive and a
 * component archive from a map keyed by request path. It builds a release data zip naming Alpha
 * 1.0, Alpha 2.0 and Beta, and the installer archive. Each test then drives a Downloader or an
 * Installer against that data. The tests check what is offered and selected, the sizes, the files
 * written, the observer events, and the failure on a component of the wrong size.
 */
package com.mathworks.install;

import com.mathworks.install.InstallerTestSupport.Component;
import com.mathworks.install.InstallerTestSupport.FlowHandler;
import com.mathworks.install.InstallerTestSupport.ProductSpec;
import com.mathworks.install.InstallerTestSupport.RecordingObserver;
import com.mathworks.install.input.ComponentURLProvider;
import com.mathworks.instutil.InstallerDownloadURLInfo;
import com.mathworks.internal.dws.client.EntitledProduct;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.mathworks.install.InstallerTestSupport.ARCH;
import static com.mathworks.install.InstallerTestSupport.bytes;
import static com.mathworks.install.InstallerTestSupport.createInjector;
import static com.mathworks.install.InstallerTestSupport.names;
import static com.mathworks.install.InstallerTestSupport.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DownloaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final Component ALPHA_COMMON = new Component("alpha_common", "1.0", "bin/alpha", "alpha");
    private static final String INSTALLER = "installer_" + ARCH + ".zip";

    /**
     * The server answers on its own thread, so the map is synchronized; a test may replace an
     * entry before downloading, as the wrong-size test does.
     */
    private final Map<String, byte[]> served = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private HttpServer server;
    private byte[] installerArchive;
    private File releaseData;

    @Before
    public void serveReleaseData() throws Exception {
        // Port 0 takes a free port, so url() reads the actual port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the server there is no body, so a missing path gets an empty
            // 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();

        installerArchive = zip(Collections.singletonMap("bin/install", bytes("#!/bin/sh")));
        served.put("/" + INSTALLER, installerArchive);
        // The path matches what ComponentURLProvider builds: the base "/components/" plus
        // name_version.zip.
        served.put("/components/alpha_common_1.0.zip", ALPHA_COMMON.archive());

        ProductSpec alpha = new ProductSpec("Alpha", 5, "1.0", ALPHA_COMMON);
        // alpha_doc is not described in the release data
        ProductSpec newerAlpha = new ProductSpec("Alpha", 5, "2.0", ALPHA_COMMON, new Component("alpha_doc", "2.0"));
        ProductSpec beta = new ProductSpec("Beta", 6, "1.0", ALPHA_COMMON);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // Each product adds two entries: common/<name>_<version>_product.xml and
        // <ARCH>/<name>_<version>.xml. Alpha 1.0, for example, gives common/Alpha_1.0_product.xml
        // and <ARCH>/Alpha_1.0.xml.
        for (ProductSpec product : new ProductSpec[]{alpha, newerAlpha, beta}) {
            String base = product.name + '_' + product.version;
            entries.put("common/" + base + "_product.xml", bytes(product.productXml()));
            entries.put(ARCH + "/" + base + ".xml", bytes(product.additionalComponentsXml()));
        }
        entries.put("common/alpha_common.xml", bytes(ALPHA_COMMON.xml()));
        // The installer archive entry gives its real byte length as size and 500 as uncompressed
        // size; getBytesRequired adds that 500 below.
        entries.put("installerdata.xml", bytes("<downloadData><productData><product><archive><name>" + INSTALLER
                + "</name><platform>" + ARCH + "</platform><size>" + installerArchive.length
                + "</size><uncompressedSize>500</uncompressedSize></archive></product></productData></downloadData>"));
        releaseData = temp.newFile("releasedata.zip");
        Files.write(releaseData.toPath(), zip(entries));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * Reads the download folder as an archive folder and adds the release data, whose components
     * resolve against the local server. Checks that installerdata.xml names exactly one installer,
     * then builds the Downloader with that installer's URL and the given entitlements.
     */
    private Downloader buildDownloader(File folder, EntitledProduct... entitledProducts) throws Exception {
        DownloaderBuilder builder = createInjector(temp.newFolder()).getInstance(DownloaderBuilderFactory.class)
                .createDownloaderBuilder(new String[]{ARCH}, new String[0]);
        builder.startReadingArchives(new File[]{folder});
        builder.addReleaseData(releaseData, new ComponentURLProvider(url("/components/").toString()));
        assertArrayEquals(new String[]{INSTALLER}, builder.getAllInstallerNames());
        return builder.buildDownloader(new InstallerDownloadURLInfo[]{new InstallerDownloadURLInfo(INSTALLER, url("/" + INSTALLER))},
                entitledProducts);
    }

    @Test
    public void downloadsEntitledProductsAndTheInstaller() throws Exception {
        File folder = temp.newFolder("download");
        // Entitlement to product 5 at version 1.0 offers only Alpha 1.0; Beta, product 6, is not
        // offered.
        Downloader downloader = buildDownloader(folder, new EntitledProduct(5, "1.0"));
        assertEquals(Arrays.asList("Alpha 1.0"), names(downloader.getAvailableProducts()));
        long componentSize = ALPHA_COMMON.archive().length;
        // The download size is the component archive plus the installer archive. If these were 300
        // and 200 bytes, the size would be 500.
        assertEquals(componentSize + installerArchive.length, downloader.getDownloadSize(folder));
        // The 500 uncompressed bytes of the installer come on top, so the same example needs 1000
        // bytes.
        assertEquals(componentSize + installerArchive.length + 500, downloader.getBytesRequired(folder));
        RecordingObserver observer = new RecordingObserver();

        downloader.download(folder, new FlowHandler(), observer);

        // The component archive and its description go under archives/<ARCH>, and the product data
        // goes under archives/common. The installer zip is kept at the folder root and also
        // unpacked there, which gives bin/install.
        File componentFolder = new File(folder, "archives/" + ARCH);
        assertArrayEquals(ALPHA_COMMON.archive(), Files.readAllBytes(new File(componentFolder, "alpha_common.zip").toPath()));
        assertTrue(new String(Files.readAllBytes(new File(componentFolder, "alpha_common.xml").toPath()), "UTF-8").contains("alpha_common"));
        List<String> productData = new ArrayList<>(Arrays.asList(new File(folder, "archives/common").list()));
        assertEquals(1, productData.size());
        assertTrue(productData.get(0).startsWith("productdata_Alpha_"));
        assertArrayEquals(installerArchive, Files.readAllBytes(new File(folder, INSTALLER).toPath()));
        assertTrue(new File(folder, "bin/install").isFile());
        assertEquals("finished", observer.events.get(observer.events.size() - 1));
    }

    @Test
    public void installerDownloadsTheComponentsOfItsProductsAndInstallsThem() throws Exception {
        File folder = temp.newFolder("download");
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        builder.startReadingArchives(new File[]{folder});
        builder.addReleaseData(releaseData, new ComponentURLProvider(url("/components/").toString()));
        // A key for product 5 selects the newest Alpha, 2.0, although its alpha_doc component has
        // no description in the release data.
        Installer installer = builder.buildInstaller(InstallerTestSupport.fikFor(5));
        assertEquals(Arrays.asList("Alpha 2.0"), names(installer.getSelectedAvailableProducts()));

        // Downloads the components of the selected product into the folder, where install then
        // finds them.
        installer.download(folder, new FlowHandler());

        assertArrayEquals(ALPHA_COMMON.archive(), Files.readAllBytes(new File(folder, "archives/" + ARCH + "/alpha_common.zip").toPath()));
        File installation = temp.newFolder("installation");
        installer.install(installation, folder, new FlowHandler());
        assertTrue(new File(installation, "bin/alpha").isFile());
    }

    @Test
    public void installDownloadsTheNewerVersionOfAComponentAnInstalledProductShares() throws Exception {
        File archives = temp.newFolder("archives");
        File installation = temp.newFolder("installation");
        // First installs Zeta, whose alpha_common 0.9 puts "old" into bin/alpha. The install uses
        // its own injector and archive folder.
        new ProductSpec("Zeta", 9, "1.0", new Component("alpha_common", "0.9", "bin/alpha", "old")).writeArchive(archives);
        InstallerTestSupport.buildInstaller(createInjector(archives), archives, 9).install(installation, temp.newFolder(), new FlowHandler());
        InstallerBuilder builder = createInjector(temp.newFolder()).getInstance(InstallerBuilder.class);
        // Reads the file lists of the existing installation, so the build knows Zeta's older
        // alpha_common is there.
        builder.loadFileListData(installation);
        File folder = temp.newFolder("download");
        builder.startReadingArchives(new File[]{folder});
        builder.addReleaseData(releaseData, new ComponentURLProvider(url("/components/").toString()));

        builder.buildInstaller(InstallerTestSupport.fikFor(5)).install(installation, folder, new FlowHandler());

        // alpha_common 1.0 replaced the 0.9 files, and Alpha 2.0, not Zeta, now owns bin/alpha.
        assertEquals("alpha", new String(Files.readAllBytes(new File(installation, "bin/alpha").toPath()), "UTF-8"));
        String path = new File(installation, "bin/alpha").getAbsolutePath();
        Product[] owners = InstalledProductFactory.getOwningProducts(installation.getAbsolutePath(), new String[]{path}).getOwningProducts();
        assertEquals(Arrays.asList("Alpha 2.0"), names(owners));
        // Once the install is done, the process no longer holds the release data zip open.
        assertFalse(isOpen(releaseData));
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws IOException {
        // Reads the descriptors under /proc/self/fd, so the check works only where that Linux
        // directory exists.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // Compares each descriptor's link target with the file's real path, so a path
                    // reached through symbolic links still matches.
                    if (Files.readSymbolicLink(descriptor).equals(file.toPath().toRealPath())) {
                        return true;
                    }
                } catch (IOException closed) {
                }
            }
        }
        return false;
    }

    @Test
    public void componentOfTheWrongSizeFailsTheDownload() throws Exception {
        // Serves nine bytes in place of the component archive, so the download fails with an
        // IOException.
        served.put("/components/alpha_common_1.0.zip", bytes("truncated"));
        File folder = temp.newFolder("download");
        try {
            buildDownloader(folder, new EntitledProduct(5, "1.0")).download(folder, new FlowHandler());
            fail("the wrong size is not noticed");
        } catch (IOException expected) {
            assertEquals("InvalidFileSizeException", expected.getClass().getSimpleName());
        }
    }

    @Test
    public void onlyEntitledProductsAreOfferedAndTheNewestVersionSelected() throws Exception {
        // Entitlement to Alpha 2.0 offers both Alpha versions, newest first, but selects only 2.0.
        Downloader downloader = buildDownloader(temp.newFolder("download"), new EntitledProduct(5, "2.0"));
        assertEquals(Arrays.asList("Alpha 2.0", "Alpha 1.0"), names(downloader.getAvailableProducts()));
        assertEquals(Arrays.asList("Alpha 2.0"), names(downloader.getSelectedAvailableProducts()));
    }
}
