/*
 * Two shared Integer constants: 1 for login success, 2 for failure.
 */
package com.zalnotec.android;

public class ActivityResultCode {
	
	public static final Integer LOGIN_SUCCESS = 1;
	public static final Integer LOGIN_FAILURE = 2;
	
}
