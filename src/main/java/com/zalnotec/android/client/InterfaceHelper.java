/*
 * Maps a content-type string to its icon resource and tells whether the type is one of the four
 * displayable types.
 */
package com.zalnotec.android.client;

public class InterfaceHelper {
	
	/**
	 * Album and e-book types match ignoring case, while track and movie must match exactly; any
	 * other type yields null, and a null argument throws NullPointerException.
	 */
	public static Integer getContentTypeImageResource(String contentType){
		 return contentType.equalsIgnoreCase(Constants.MUSIC_ALBUM) ? Integer.valueOf(R.drawable.ic_albums) :
            contentType.equals(Constants.MUSIC_TRACK) ? Integer.valueOf(R.drawable.ic_tracks) :
            contentType.equals(Constants.MOVIE) ? Integer.valueOf(R.drawable.ic_movies) :
            contentType.equalsIgnoreCase(Constants.E_BOOK) ? Integer.valueOf(R.drawable.ic_ebooks) : null;

	}
	
	public static Boolean getIsDisplayableContentType(String contentType){
		return  contentType.equalsIgnoreCase(Constants.MUSIC_ALBUM) ||
				contentType.equals(Constants.MUSIC_TRACK) ||
				contentType.equals(Constants.MOVIE) ||
				contentType.equalsIgnoreCase(Constants.E_BOOK);
	}

}
