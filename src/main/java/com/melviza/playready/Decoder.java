/*
 * Reads PlayReady content through a native decoder using stream-style calls. Loading the class
 * loads the library and runs _native_init, and each instance gets native state in its constructor.
 * An instance then opens a URL, reads, seeks or reports its size, and is closed; finalize closes
 * it again and releases the native state.
 */
package com.melviza.playready;

public class Decoder {

    /**
     * The int held by each constant, not its ordinal, is what _seek receives: BEGIN 0, CURRENT 1,
     * END 2.
     */
    public static enum SeekMode {
        BEGIN(0),
        CURRENT(1),
        END(2);

        private final int v;
        SeekMode(int v) {
            this.v = v;
        }

        int value() {
            return v;
        }
    }

    private long mNativeInstance = 0;

    static {
        LibraryLoader.loadLibrary();
        _native_init();
    }

    public Decoder() {
        _native_setup();
    }

    public void open(String url) throws DrmException {
        _open(url);
    }

    public void close() {
        _close();
    }

    public int read() throws DrmException {
        byte[] b = new byte[1];
        int readLen = read(b, 0, 1);

        // A zero-byte read is reported as -1 so callers can treat it as end of data; otherwise
        // the byte read is returned as 0 to 255.
        if (readLen == 0) {
            readLen = -1;
        }

        return readLen == -1 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b) throws DrmException {
        if (b == null) {
            throw new NullPointerException("the parameter is null");
        }

        return read(b, 0, b.length);
    }

    public int read(byte[] buffer, int offset, int length) throws DrmException {
        return _read(buffer, offset, length);
    }

    public long seek(long pos, SeekMode mode) throws DrmException {
        return _seek(pos, mode.value());
    }

    public long getSize() throws DrmException {
        return _getSize();
    }

    public static boolean isPlayReadyContent(String url) {
        boolean result = false;

        // If a throwaway decoder opens without DrmException, the URL counts as PlayReady content;
        // only DrmException is caught, so other runtime errors still propagate.
        try {
            Decoder d = new Decoder();
            d.open(url);
            d.close();
            result =  true;
        } catch (DrmException e) {
            // Nop
        }

        return result;
    }

    @Override
    public void finalize() {
        close();
        _native_release();
    }

    private native static final void _native_init();
    private native void _native_setup();
    private native void _native_release();

    private native void _open(String url) throws DrmException;
    private native void _close();
    private native int _read(byte[] buffer, int offset, int length) throws DrmException;
    private native long _seek(long pos, int mode) throws DrmException;
    private native long _getSize() throws DrmException;
};
