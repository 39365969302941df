package com.zalnotec.android.client;

import android.app.Activity;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.service.device.ContentInfo;

import org.robolectric.RuntimeEnvironment;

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
}
