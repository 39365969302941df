/*
 * Holds a content id and a numeric action code and maps that code onto a ContentActionType.
 */
package com.zalnotec.android.service.device;

public class ContentAction {
	
	private Long contentId;
	private Integer action;

	public Long getContentId() {
		return contentId; 
	}
	
	public Integer getAction() { 
		return action; 
	}
	
	public ContentActionType getContentActionType()
	{		
		switch (action) {
			case 1: 
				return ContentActionType.GetData;
			case 2:	
				return ContentActionType.GetDataAndFiles;
			case 3:
				return ContentActionType.Delete;
		}
		
		// Codes other than 1, 2 or 3 fall back to GetData, but a null action throws when the
		// switch unboxes it.
		return ContentActionType.GetData;
	}
}
