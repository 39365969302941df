/*
 * Wraps the device service's REST endpoints, building each URL once from ZalnoTecApplication's
 * device service URL and sending every request through RestHelper. Most calls authenticate with
 * userName and password, while forgotPassword uses the separate API credentials. The no-argument
 * constructor leaves the credentials unset, and only the four-argument one supplies them.
 */
package com.zalnotec.android.service.device;

import com.zalnotec.android.RestHelper;
import com.zalnotec.android.client.ZalnoTecApplication;

public class DeviceServiceClient {
	
	private String serviceUrl = "";
	private String userName;
	private String password;
	
	private String getUserInfoUrl = "";
	private String getUserContentUrl = "";
	private String getContentInfoUrl = "";
	private String registerNewDeviceUrl = "";
	private String getActionsUrl = "";
	private String forgotPasswordUrl = "";

	private String apiUserName = "";
	private String apiPassword = "";
	
	public DeviceServiceClient()
	{
		this.serviceUrl = ZalnoTecApplication.getDeviceServiceUrl();
		
	    this.getUserInfoUrl =  String.format("%s/user", serviceUrl);
	    this.getUserContentUrl =  String.format("%s/user/content", serviceUrl);
	    this.getContentInfoUrl = String.format("%s/content", serviceUrl);
	    this.registerNewDeviceUrl = String.format("%s/devices", serviceUrl);
	    this.forgotPasswordUrl = String.format("%s/user/forgotpassword", serviceUrl);
	    
	    // Shares the /devices base with registerNewDeviceUrl, and getActions appends
	    // /{token}/actions to it.
	    this.getActionsUrl = String.format("%s/devices", serviceUrl);
	}
	
	public DeviceServiceClient(String userName,
							   String password,
							   String apiUserName,
							   String apiPassword)
	{
		// this() must run first because it builds all endpoint URLs before the credentials are
		// stored.
		this();
		this.userName = userName;
		this.password = password;
		this.apiUserName = apiUserName;
		this.apiPassword = apiPassword;
	}
	
	public User getUserInfo() throws Throwable
	{
		return RestHelper.Get(this.getUserInfoUrl, 
							  this.userName, 
							  this.password, 
							  User.class);
	}
	
	public UserContent getUserContent() throws Throwable
	{
		return RestHelper.Get(this.getUserContentUrl, 
							  this.userName, 
							  this.password, 
							  UserContent.class);
	}
	
	/**
	 * Sends all ids in one POST body to /content, instead of one GET per id as getContentInfo
	 * does.
	 */
	public ContentInfo[] getContentInfos(Long[] contentIds) throws Throwable
	{	
		return RestHelper.Post(this.getContentInfoUrl, 
							   this.userName, 
							   this.password, 
							   contentIds, 
							   ContentInfo[].class) ;		
	}
	
	public ContentInfo getContentInfo(Long contentId) throws Throwable
	{		
		// A null contentId is concatenated as the text null, giving a path ending in
		// /content/null.
		return RestHelper.Get(this.getContentInfoUrl + "/" + contentId, 
							  this.userName, 
							  this.password, 
							  ContentInfo.class);		
	}
	
	public String registerNewDevice(DeviceInfo deviceInfo) throws Throwable
	{	
		return RestHelper.Put(this.registerNewDeviceUrl, 
							  this.userName, 
							  this.password, 
							  deviceInfo, 
							  String.class);		
	}
	
	public ContentAction[] getActions(String deviceToken) throws Throwable
	{
		// Example: service URL S and token abc give S/devices/abc/actions.
		return RestHelper.Get(String.format("%s/%s/actions", this.getActionsUrl, deviceToken),
							  this.userName,
							  this.password,
							  ContentAction[].class);
	}
	
	public void forgotPassword(String userName) throws Throwable
	{
	    // The body is the userName argument, not this client's field, and the String response is
	    // discarded.
	    RestHelper.Post(this.forgotPasswordUrl,
	    		        this.apiUserName,
	    		        this.apiPassword,
	    		        userName,
	    		        String.class); 
	}
}
