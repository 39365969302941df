/*
 * Thin Java layer over native helper routines. The static block loads the library and runs
 * _native_init, and the constructor creates per-instance native state. Each public method forwards
 * to one native call, and failures are raised as DrmException. generateLicenseAcqChallenge returns
 * its challenge as a String, while Agent handles requests as byte arrays. The doTest calls are
 * static, so they need no instance.
 * finalize releases the per-instance native state.
 */
package com.melviza.playready;

public class PlayReadyHelper {
    private long mNativeInstance = 0;

    static {
        LibraryLoader.loadLibrary();
        _native_init();
    }

    public PlayReadyHelper() throws com.melviza.playready.DrmException {
        _native_setup();
    }

    public void initialize() throws com.melviza.playready.DrmException {
        _initialize();
    }

    public void uninitialize() throws com.melviza.playready.DrmException {
        _uninitialize();
    }

    public String generateLicenseAcqChallenge() throws com.melviza.playready.DrmException {
        return _generateLicenseAcqChallenge();
    }

    public static void doTest() throws com.melviza.playready.DrmException {
        _doTest();
    }

    public static void doTest2() throws com.melviza.playready.DrmException {
        _doTest2();
    }

    @Override
    public void finalize() {
        _native_release();
    }

    private native static final void _native_init();
    private native void _native_setup();
    private native void _native_release();

    private native void _initialize() throws com.melviza.playready.DrmException;
    private native void _uninitialize() throws com.melviza.playready.DrmException;
    private native String _generateLicenseAcqChallenge() throws com.melviza.playready.DrmException;

    private native static void _doTest() throws com.melviza.playready.DrmException;
    private native static void _doTest2() throws com.melviza.playready.DrmException;

};
