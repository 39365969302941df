/*
 * Downloads content files as streams from the file service. It builds the /file base URL from
 * ZalnoTecApplication's file service URL and authenticates each request with the stored user
 * credentials through RestHelper.getStream.
 */
package com.zalnotec.android.service.file;

import android.net.Uri;

import com.zalnotec.android.RestHelper;
import com.zalnotec.android.client.ZalnoTecApplication;

import java.io.IOException;
import java.io.InputStream;

public class FileServiceClient {
	private String userName;
	private String password;

	private String serviceUrl;
	private String getFileUrl;
	
	public FileServiceClient() {
		this.setupUrls(true);
	}
	
	public FileServiceClient(Boolean useHttps) {
		this.setupUrls(useHttps);
	}
	
	// useHttps is ignored; the scheme comes from the configured service URL.
	private void setupUrls(Boolean useHttps) {
		this.serviceUrl = ZalnoTecApplication.getFileServiceUrl();
		this.getFileUrl = String.format("%s/file", this.serviceUrl);
	}
	
	public FileServiceClient(String userName,
			   				 String password)
	{
		// this() runs setupUrls(true) before the credentials are set, and the no-argument and
		// Boolean constructors leave both credentials null.
		this();
		this.userName = userName;
		this.password = password;
	}
	
	public InputStream getFile(Long rootId, Long contentId, String fileName) throws IOException {
		// Example: rootId 5, contentId 9 and file "a b.pdf" give base/file/5/9/a%20b.pdf, because
		// Uri.encode escapes spaces and slashes in the name so it stays one path segment.
		return RestHelper.getStream(String.format("%s/%s/%s/%s", 
								                   this.getFileUrl, rootId, 
								                   contentId, Uri.encode(fileName)),
			                         this.userName, 
			                         this.password);
	}
}
