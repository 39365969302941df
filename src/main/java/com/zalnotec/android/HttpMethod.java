/*
 * The four HTTP verbs that RestHelper.PerformRequest switches on to build requests.
 */
package com.zalnotec.android;

public enum HttpMethod {
	
	GET,
	POST,
	PUT,
	DELETE
	
}
