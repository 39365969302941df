package com.zalnotec.android.client;

public class InterfaceHelper {
	
	public static Integer getContentTypeImageResource(String contentType){
		 return contentType.equalsIgnoreCase("Music Album") ? Integer.valueOf(R.drawable.ic_albums) :
            contentType.equals("Music Track") ? Integer.valueOf(R.drawable.ic_tracks) :
            contentType.equals("Movie") ? Integer.valueOf(R.drawable.ic_movies) :
            contentType.equalsIgnoreCase("eBook") ? Integer.valueOf(R.drawable.ic_ebooks) : null;

	}
	
	public static Boolean getIsDisplayableContentType(String contentType){
		return  contentType.equalsIgnoreCase("Music Album") ||
				contentType.equals("Music Track") ||
				contentType.equals("Movie") ||
				contentType.equalsIgnoreCase("eBook");
	}

}
