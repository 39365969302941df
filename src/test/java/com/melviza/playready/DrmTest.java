package com.melviza.playready;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubs.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DrmTest {

    private static final int LICENSE_NOT_FOUND = 0x8004C013;

    private File store;

    @Before
    public void setUpStore() {
        Agent.setup(RuntimeEnvironment.getApplication());
        store = new File(Agent.getDrmPath(RuntimeEnvironment.getApplication()));
    }

    @After
    public void clearStore() {
        Agent.setup((String) null);
    }

    static int codeOf(DrmException exception) {
        return exception.getDrmError().getErrorCode();
    }

    static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void agentRequestsALicenceThatTheServerRefusesAndBindsNone() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/.drm", store.getPath());
        Agent agent = new Agent();
        agent.init();
        assertTrue(store.exists());
        byte[] header = "<WRMHEADER><DATA><KID>kid-300</KID></DATA></WRMHEADER>".getBytes(StandardCharsets.UTF_16LE);
        agent.setContentProperty(Base64.encodeToString(header, Base64.DEFAULT));

        ServiceStandIn services = new ServiceStandIn(ServiceStandIn.DEFAULT_PORT, new File("stubs/catalogue"));
        services.start();
        try {
            agent.acquireLicense("http://localhost:" + ServiceStandIn.DEFAULT_PORT + "/License", "Content-Type: text/xml", "user=ann");
            fail("the licence server refuses");
        } catch (IOException refused) {
            assertTrue(refused.getMessage().endsWith("resp:403"));
        } finally {
            services.stop();
        }

        try {
            agent.bindLicense(null);
            fail("no licence was processed");
        } catch (DrmException e) {
            assertEquals(LICENSE_NOT_FOUND, codeOf(e));
            assertEquals(DrmError.DRM_E_LICENSENOTFOUND, e.getDrmError().getErrorName());
        }
        assertNull(agent.getLicenseInfo());
        agent.cleanupExpiredLicenses();
        agent.deinit();

        Agent.deleteStoreFile();
        assertFalse(store.exists());
    }

    @Test
    public void agentNeedsAStorePathAndAContext() throws Exception {
        Agent.setup((String) null);
        try {
            new Agent().init();
            fail("no store path");
        } catch (DrmException expected) {
        }
        try {
            Agent.setup((android.content.Context) null);
            fail("null context");
        } catch (NullPointerException e) {
            assertEquals("context is null", e.getMessage());
        }
    }

    @Test
    public void decoderOpensReadsSeeksAndSizesAFile() throws Exception {
        File media = file("media.bin", new byte[] { 10, 20, 30, 40, 50 });
        assertTrue(Decoder.isPlayReadyContent("file://" + media.getPath()));
        assertFalse(Decoder.isPlayReadyContent(media.getPath() + ".missing"));

        Decoder decoder = new Decoder();
        decoder.open("file://" + media.getPath());
        assertEquals(5, decoder.getSize());
        assertEquals(10, decoder.read());
        byte[] buffer = new byte[8];
        assertEquals(2, decoder.read(buffer, 1, 2));
        assertArrayEquals(new byte[] { 0, 20, 30, 0 }, java.util.Arrays.copyOf(buffer, 4));
        assertEquals(4, decoder.seek(-1, Decoder.SeekMode.END));
        assertEquals(1, decoder.read(buffer));
        assertEquals(-1, decoder.read());
        assertEquals(2, decoder.seek(2, Decoder.SeekMode.BEGIN));
        assertEquals(3, decoder.seek(1, Decoder.SeekMode.CURRENT));
        decoder.close();

        try {
            decoder.open(media.getPath() + ".missing");
            fail("missing file");
        } catch (DrmException e) {
            assertEquals("DRM_E_FILENOTFOUND", e.getDrmError().getErrorName());
        }
    }

    @Test
    public void errorsGiveHexNameAndDescription() throws Exception {
        DrmError error = new DrmError(LICENSE_NOT_FOUND);
        assertEquals("8004c013", error.getHexErrorCode());
        assertEquals("0x8004c013, DRM_E_LICENSENOTFOUND", error.toString());
        assertTrue(DrmError.getErrorDescription(LICENSE_NOT_FOUND).length() > 0);
        assertEquals("DRM_SUCCESS", DrmError.getErrorName(0));
        assertEquals("0xffffffff, DRM_E_UNKNOWN", new DrmError(-1).toString());

        java.lang.reflect.Constructor<DrmException> fromNative = DrmException.class.getDeclaredConstructor(String.class);
        fromNative.setAccessible(true);
        assertEquals(LICENSE_NOT_FOUND, codeOf(fromNative.newInstance(String.valueOf(LICENSE_NOT_FOUND))));
        assertEquals(42, codeOf(fromNative.newInstance("42")));
        assertEquals(DrmException.DRM_NO_ERROR_IN_EXCEPTION, codeOf(fromNative.newInstance("0x2A")));
        assertEquals("DrmException: 0x8004c013, DRM_E_LICENSENOTFOUND", new DrmException(LICENSE_NOT_FOUND).toString());
    }

    @Test
    public void helperInitializesChallengesAndPassesItsSelfTests() throws Exception {
        PlayReadyHelper helper = new PlayReadyHelper();
        try {
            helper.generateLicenseAcqChallenge();
            fail("not initialized");
        } catch (DrmException expected) {
        }
        helper.initialize();
        String first = helper.generateLicenseAcqChallenge();
        assertTrue(first.contains(store.getPath()));
        assertFalse(first.equals(helper.generateLicenseAcqChallenge()));
        helper.uninitialize();

        PlayReadyHelper.doTest();
        PlayReadyHelper.doTest2();
    }

    @Test
    public void largeLogSplitsIntoChunksOf200() {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 450; i++) message.append((char) ('a' + i % 26));
        Utils.LargeLog.w("chunks", message.toString());
        Utils.LargeLog.w("chunks", "");

        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("chunks");
        assertEquals(3, logs.size());
        assertEquals(message.substring(0, 200), logs.get(0).msg);
        assertEquals(message.substring(200, 400), logs.get(1).msg);
        assertEquals(message.substring(400), logs.get(2).msg);
    }
}
