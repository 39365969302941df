/*
 * Three shared Integer constants, numbered 1 to 3, one per name.
 */
package com.zalnotec.android;

public class ActivityRequestCode {

	public static final Integer LOGIN = 1;
	public static final Integer SYNC = 2;
	public static final Integer CONTENT_TYPE = 3;
	
}
