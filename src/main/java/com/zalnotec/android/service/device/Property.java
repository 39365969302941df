package com.zalnotec.android.service.device;

public class Property {
	
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}
