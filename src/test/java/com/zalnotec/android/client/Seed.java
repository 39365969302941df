package com.zalnotec.android.client;

import android.app.Activity;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.service.device.ContentInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.ServiceStandIn;

/** Signs a user in on the device and fills the cache as a sync would. */
class Seed {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn(String userName, String password) {
        context().getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Activity.MODE_PRIVATE).edit()
                .putString(Constants.USER_DEVICE_SETTINGS_USER_NAME, userName)
                .putString(Constants.USER_DEVICE_SETTINGS_PASSWORD, password).commit();
    }

    /**
     * fields: the JSON fields of a ContentInfo beyond its ids, e.g. "ContentType:'Movie'"; an item
     * has its small image art{id}.png unless fields give its Files.
     */
    static void add(String userName, long id, long rootId, String fields) {
        String json = "{ContentId:" + id + ",RootId:" + rootId + ",Categories:[],CustomProperties:[],"
                + "Files:[{FileName:'art" + id + ".png',FileType:'Small Image',Size:1}]," + fields + "}";
        ContentInfo info = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(json, ContentInfo.class);
        new ContentCache(context(), userName).addContentInfo(info);
    }

    /** Starts the service stand-ins on the port the app's strings name. */
    static ServiceStandIn startServices() throws Exception {
        return new ServiceStandIn(ServiceStandIn.DEFAULT_PORT, new File("stubs/catalogue")).start();
    }

    /** Runs the main looper until the condition holds, as background tasks post their results. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Album 100 of ann@example.com with tracks 101 to 103, as the catalogue of the stand-in has it. */
    static void album() {
        add("ann@example.com", 100, 100, "StoreName:'Music',ContentType:'Music Album',ContentName:'Northern Skies',"
                + "AuthorName:'The Terriers',Files:[{FileName:'cover100.png',FileType:'Small Image',Size:124}]");
        for (int track = 1; track <= 3; track++) {
            add("ann@example.com", 100 + track, 100, "StoreName:'Music',ContentType:'Music Track',ContentName:'Track " + track + "',"
                    + "AuthorName:'The Terriers',Files:[{FileName:'track10" + track + ".mp3',FileType:'Full Audio MP3',Size:1600}],"
                    + "CustomProperties:[{Name:'Track Number',Value:'" + track + "'},{Name:'Track Length',Value:'180'}]");
        }
    }

    /** Forgets what an earlier test played: the players and playlists are the app's singletons. */
    static void resetPlayback() throws Exception {
        for (Class<?> singleton : new Class<?>[] { MediaPlayerController.class, com.zalnotec.android.content.PlaylistController.class }) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
