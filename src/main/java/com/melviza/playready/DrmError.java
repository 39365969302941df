/*
 * Holds one numeric DRM error code and turns it into hex text, a name and a description, where the
 * name and description are looked up by native code. The static block loads the library because
 * those lookups are static native methods.
 */
package com.melviza.playready;

public class DrmError {

	public final static int DRM_NO_ERROR_IN_EXCEPTION = 0x33333333;

	public final static String DRM_SUCCESS = "DRM_SUCCESS";
	public final static String DRM_E_LICENSENOTFOUND = "DRM_E_LICENSENOTFOUND";
	public final static String DRM_E_LICENSEEXPIRED = "DRM_E_LICENSEEXPIRED";

	private int mErrorCode = DRM_NO_ERROR_IN_EXCEPTION;

	static {
		LibraryLoader.loadLibrary();
	}

	public DrmError(int errorCode) {
		mErrorCode 	= errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getHexErrorCode() {
		return Integer.toHexString(mErrorCode);
	}

	public static String getHexErrorCode(int errorCode) {
		return Integer.toHexString(errorCode);
	}

	public String getErrorName() {
		return _getErrorName(mErrorCode);
	}

	public static String getErrorName(int errorCode) {
		return _getErrorName(errorCode);
	}

	public String getErrorDescription() {
		return _getErrorDescription(mErrorCode);
	}
	
	public static String getErrorDescription(int errorCode) {
		return _getErrorDescription(errorCode);
	}
	
	@Override
	public String toString() {
		// Integer.toHexString prints negative ints as unsigned eight-digit hex with no prefix, so
		// code -1 gives 0xffffffff followed by its native name.
		return "0x" + getHexErrorCode() + ", " + getErrorName();
	}
	
	public static native String _getErrorName(int errorCode);
	public static native String _getErrorDescription(int errorCode);

}
