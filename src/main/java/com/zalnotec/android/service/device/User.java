package com.zalnotec.android.service.device;

public class User {
	
	private String userName;
	
	public String getUserName() {
		return userName;
	}
}
