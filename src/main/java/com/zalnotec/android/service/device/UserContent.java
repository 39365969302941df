/*
 * Holds the content id list that DeviceServiceClient.getUserContent returns for the user.
 */
package com.zalnotec.android.service.device;

public class UserContent { 
	
	private Long[] contentIds;
	
	public Long[] getContentIds() {
		return this.contentIds;
	}
	
	public void setContentIds(Long[] value) {
		this.contentIds = value;
	}
}
