package com.zalnotec.android.client;

import android.app.Application;
import android.content.Context;

public class ZalnoTecApplication extends Application {
	
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static String getDeviceServiceUrl() {
		return context.getString(R.string.url_service_device);
	}
	
	public static String getFileServiceUrl() {
		return context.getString(R.string.url_service_file);
	}
}
