/*
 * Declares no fields, so contributor entries here carry no data.
 */
package com.zalnotec.android.service.device;

public class ContributorInfo {
	
}
