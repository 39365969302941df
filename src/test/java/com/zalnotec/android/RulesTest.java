/*
 * Checks small rules that several parts of the client rely on, each apart from any screen. It
 * covers how date strings and content action codes deserialize through one shared Gson, and that a
 * file request keeps an unusual file name whole on its way to the server. It also covers how
 * durations and byte counts are formatted for display. The file-name test runs a real local HTTP
 * server and stops it when the test ends.
 */
package com.zalnotec.android;

import static org.junit.Assert.assertEquals;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalnotec.android.service.device.ContentAction;
import com.zalnotec.android.service.device.ContentActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.sun.net.httpserver.HttpServer;
import com.zalnotec.android.service.file.FileServiceClient;

import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The capitalised keys in the tests below, such as Action and ContentId, match
     * UPPER_CAMEL_CASE naming, and every Date goes through the custom deserializer.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DotNetDateJsonDeserializer())
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    @Test
    public void dotNetDatesDropTheirOffsetOfEitherSign() {
        // The signed offset after the millisecond count is ignored, so +0100 and -0500 both give
        // 1262304000000. A negative count followed by a minus offset still parses, and a string
        // with no offset works too.
        assertEquals(1262304000000L, GSON.fromJson("\"/Date(1262304000000+0100)/\"", Date.class).getTime());
        assertEquals(1262304000000L, GSON.fromJson("\"/Date(1262304000000-0500)/\"", Date.class).getTime());
        assertEquals(-86400000L, GSON.fromJson("\"/Date(-86400000-0500)/\"", Date.class).getTime());
        assertEquals(1000L, GSON.fromJson("\"/Date(1000)/\"", Date.class).getTime());
    }

    @Test
    public void contentActionCodesMapToTheirTypes() {
        assertEquals(ContentActionType.GetData, GSON.fromJson("{Action:1,ContentId:5}", ContentAction.class).getContentActionType());
        assertEquals(ContentActionType.GetDataAndFiles, GSON.fromJson("{Action:2}", ContentAction.class).getContentActionType());
        assertEquals(ContentActionType.Delete, GSON.fromJson("{Action:3}", ContentAction.class).getContentActionType());
        // Code 9 matches none of the three known codes and falls back to GetData rather than
        // failing.
        assertEquals(ContentActionType.GetData, GSON.fromJson("{Action:9}", ContentAction.class).getContentActionType());
    }

    @Test
    public void fileNamesReachTheFileServiceWhole() throws Exception {
        // Answers every request with its decoded path, so the response body shows exactly which
        // path arrived. The test can only pass if the client sends its request to this host and
        // port.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/", exchange -> {
            byte[] path = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, path.length);
            exchange.getResponseBody().write(path);
            exchange.close();
        });
        server.start();
        try (InputStream in = new FileServiceClient("ann@example.com", "secret").getFile(1L, 2L, "Côte #1?.mp3")) {
            // If '#' or '?' had been read as the start of a fragment or query, the echoed path
            // would stop before them. The expected echo shows that both, and the accented letter,
            // arrive as part of the path.
            assertEquals("/FileService/file/1/2/Côte #1?.mp3", new String(in.readAllBytes(), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void durationsAndSizesReadAsPeopleWriteThem() {
        assertEquals("00:00", StringHelper.getDurationString(0));
        // 185 seconds is 3 min 5 s, giving "03:05". 5400 seconds is 1 h 30 min and gets an hour
        // field.
        assertEquals("03:05", StringHelper.getDurationString(185));
        assertEquals("01:30:00", StringHelper.getDurationString(5400));
        assertEquals("0 B", StringHelper.getFileSizeString(0L));
        assertEquals("1,023 B", StringHelper.getFileSizeString(1023L));
        // 1536 bytes is 1.5 × 1024, so KB uses a base of 1024. 1023 bytes stays in bytes, with a
        // thousands separator.
        assertEquals("1.5 KB", StringHelper.getFileSizeString(1536L));
        assertEquals("2 MB", StringHelper.getFileSizeString(2L * 1024 * 1024));
    }
}
