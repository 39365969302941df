/*
 * Mutable pair of device type and name, sent as the request body by
 * DeviceServiceClient.registerNewDevice.
 */
package com.zalnotec.android.service.device;

public class DeviceInfo {	
	private String deviceType;
	private String deviceName;
	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String value) {
		this.deviceType = value;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String value) {
		this.deviceName = value;
	}
	
}
