/*
 * Checked exception carrying a DRM error code, either given as an int or parsed from decimal text
 * supplied by native code; the matching DrmError is built on first request and then cached.
 */
package com.melviza.playready;

import android.util.Log;

public class DrmException extends Exception {
    public static final int DRM_NO_ERROR_IN_EXCEPTION = 0x33333333;
	
	private static final long serialVersionUID = 5279397271306855305L;
	private int mErrorCode = DRM_NO_ERROR_IN_EXCEPTION;
	private DrmError mError = null;

	public DrmException(int errorCode) {
		super("DRM exception");
		mErrorCode = errorCode;
	}

    // Created from native code with the error code as text.
    private DrmException(String msg) {
        super("DRM exception");

        Log.d("DrmException", "Exception message = " + msg);
        try {
            // Text such as "42" gives 42, while non-decimal text such as "0x2A" fails parsing and
            // leaves the DRM_NO_ERROR_IN_EXCEPTION marker.
            mErrorCode = Integer.parseInt(msg);
        }
        catch (java.lang.NumberFormatException e) {
            mErrorCode = DRM_NO_ERROR_IN_EXCEPTION;
        }

        Log.d("DrmException", "error code " + mErrorCode);
    }

    public DrmError getDrmError() {
        if (mError == null) {
            mError = new DrmError(mErrorCode);
        }
        return mError;
    }

    @Override
    public String toString() {
    	return "DrmException: 0x" + getDrmError().getHexErrorCode() + ", " + getDrmError().getErrorName();
    }
};
