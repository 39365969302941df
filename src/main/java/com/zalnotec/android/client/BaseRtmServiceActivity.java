/*
 * A base activity that reads saved login values from a private SharedPreferences file and keeps
 * the device token in a per-user ContentCache. getDeviceToken moves any token still in preferences
 * into the cache through setDeviceToken, deletes it from preferences, and then returns the value
 * read back from the cache. Both token methods build the cache from getUserName, so the user name
 * must be stored before the token is read or written.
 */
package com.zalnotec.android.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

import com.zalnotec.android.content.ContentCache;

@SuppressWarnings("deprecation")
public abstract class BaseRtmServiceActivity extends Activity {
	
	public String getUserName()
	{
		// Returns null when no user name has been saved.
		SharedPreferences userCredentialsPreferences = getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Activity.MODE_PRIVATE);
		String userName = userCredentialsPreferences.getString(Constants.USER_DEVICE_SETTINGS_USER_NAME, null);
		return userName;
	}
	
	public String getPassword()
	{
		SharedPreferences userCredentialsPreferences = getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Activity.MODE_PRIVATE);
		String password = userCredentialsPreferences.getString(Constants.USER_DEVICE_SETTINGS_PASSWORD, null);
		return password;
	}
	
	public String getDeviceToken()
	{
		SharedPreferences userCredentialsPreferences = getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Activity.MODE_PRIVATE);
		String deviceToken = userCredentialsPreferences.getString(Constants.USER_DEVICE_SETTINGS_DEVICE_TOKEN, null);
		
		//Move value to local database and delete from shared preferences
		if(deviceToken != null)
		{
			// The cache write comes before the removal, so if setDeviceToken throws, the token
			// stays in preferences for the next call.
			setDeviceToken(deviceToken);
			
			SharedPreferences.Editor editor = userCredentialsPreferences.edit();
			editor.remove(Constants.USER_DEVICE_SETTINGS_DEVICE_TOKEN);
			// apply commits the removal in memory at once and writes it to disk in the background.
			editor.apply();
		}
		
		ContentCache contentCache = new ContentCache(getBaseContext(), getUserName());
		// The value is always read back from the cache, even right after moving it, so the cache
		// is the single source of the returned token.
		deviceToken = contentCache.getDeviceToken();
		
		return deviceToken;
	}
	
	@SuppressLint("NewApi")
	public void setDeviceToken(String deviceToken)
	{
		ContentCache contentCache = new ContentCache(getBaseContext(), getUserName());
		contentCache.setDeviceToken(deviceToken);
	}
	
	public String getApiUserName()
	{
		// These come from string resources, not preferences, so every user of the build gets the
		// same value.
		return getString(R.string.api_user_name);
	}
	
	public String getApiPassword()
	{
		return getString(R.string.api_password);
	}
	
}
