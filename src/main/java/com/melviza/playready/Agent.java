/*
 * Wraps a native PlayReady agent for Java callers. Loading the class loads the shared library and
 * runs _native_init once, and each constructor call runs _native_setup for that instance. setup
 * gives the native side its store path, and the content-property and bind calls tie the agent to a
 * Decoder or to a header. acquireLicense carries a natively built request over HTTP and hands the
 * reply back to native code. Native failures surface as DrmException.
 * finalize releases the native state of an instance.
 */
package com.melviza.playready;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;

public class Agent {
    private long mNativeInstance = 0;
    private long mLicenseResponse = 0;

    static {
        LibraryLoader.loadLibrary();
        _native_init();
    }

    public Agent() {
        _native_setup();
    }

    public static void setup(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        // Uses the app's private files directory, so a files directory /x/files puts the store at
        // /x/files/.drm; a null context is rejected first because getDrmPath would dereference it.
        _setup(getDrmPath(context));
    }

    public static void setup(String path) {
        _setup(path);
    }

    public void init() throws com.melviza.playready.DrmException {
        _init();
    }

    public void deinit() {
        _deinit();
    }

    public void setMediaProperty(Decoder decoder) throws com.melviza.playready.DrmException {
        _setContentProperty(decoder);
    }

    public void setContentProperty(String url) throws com.melviza.playready.DrmException {
        if ( !url.startsWith("file://") )
        {
            byte[] wrmHeader = Base64.decode(url, Base64.DEFAULT);
            _setContentPropertyWrmHeader( wrmHeader );
        }
    }

    public void bindLicense(Decoder decoder) throws com.melviza.playready.DrmException {
        _bindLicense(decoder);
    }

    public void acquireLicense(String url, String headers, String customData) throws com.melviza.playready.DrmException, IOException {
        // The request body comes from native code. With a null ConnectionSpec, HttpClient uses
        // 5000 ms connect and read timeouts. A non-2xx reply throws IOException before the
        // response reaches native code; the acquisition session is cleared either way.
        byte[] request = _generateLicenseAcqRequest(customData);

        try {
            byte[] response = HttpClient.doTransaction(url, null,  headers, request);

            _processLicenseAcqResponse(response);
            _needsLicenseAcqAck();
        } finally {
            _clearLicenseAcqSession();
        }
    }

    public Hashtable<String, String> getLicenseInfo() throws com.melviza.playready.DrmException {
        String licenseInfo = _getLicenseInfo();

        Log.d("Agent", "License Info : " + licenseInfo);

        return null;
    }

    public void cleanupExpiredLicenses() throws com.melviza.playready.DrmException {
        _cleanupExpiredLicenses();
    }

    public static void deleteStoreFile() throws com.melviza.playready.DrmException {
        _deleteStoreFile();
    }

    @Override
    public void finalize() {
        _native_release();
    }

    public static String getDrmPath(Context context)
    {
        return context.getFilesDir().getAbsoluteFile() + "/.drm";
    }

    private native static final void _native_init();
    private native void _native_setup();
    private native void _native_release();

    private native static void _setup(String drmstorepath);
    private native void _init() throws com.melviza.playready.DrmException;
    private native void _deinit();
    private native void _setContentProperty(Decoder decoder) throws com.melviza.playready.DrmException;
    private native void _setContentPropertyWrmHeader(byte[] wrmHeader) throws com.melviza.playready.DrmException;
    private native void _bindLicense(Decoder decoder) throws com.melviza.playready.DrmException;
    private native byte[] _generateLicenseAcqRequest(String customData) throws com.melviza.playready.DrmException;
    private native boolean _needsLicenseAcqAck() throws com.melviza.playready.DrmException;
    private native void _processLicenseAcqResponse(byte[] response) throws com.melviza.playready.DrmException;
    private native void _clearLicenseAcqSession() throws com.melviza.playready.DrmException;
    private native String _getLicenseInfo() throws com.melviza.playready.DrmException;
    private native void _cleanupExpiredLicenses() throws com.melviza.playready.DrmException;

    private native static void _deleteStoreFile() throws com.melviza.playready.DrmException;
};
