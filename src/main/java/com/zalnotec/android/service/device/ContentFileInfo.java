/*
 * Mutable bean describing one file of a content item: its name, type, size and MD5 string, with
 * plain getters and setters.
 */
package com.zalnotec.android.service.device;

public class ContentFileInfo {
	
	private String mD5;
	/**
	 * Boxed Long, so the size is null until it is set.
	 */
	private Long size;
	private String fileName;
	private String fileType;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String value) {
		this.fileName = value;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String value) {
		this.fileType = value;
	}
	public String getMD5() {
		return mD5;
	}
	public void setMD5(String value) {
		this.mD5 = value;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long value) {
		this.size = value;
	}
}
