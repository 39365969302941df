/*
 * Shared string keys and labels for the client: intent extra names, content type names, the
 * preference file and its keys, image size labels, display names and sort field names.
 */
package com.zalnotec.android.client;

public class Constants {
	
	public static final String CONTENT_TYPE = "ContentType";
	
	/**
	 * ContentItemActivity reads this extra from the launching intent with getLong.
	 */
	public static final String CONTENT_ID = "ContentId";
	
	public static final String MUSIC_ALBUM = "Music Album";
	
	public static final String MUSIC_TRACK = "Music Track";
	
	public static final String MOVIE = "Movie";
	
	public static final String E_BOOK = "eBook";
	
	public static final String PERFORM_FULL_SYNC = "PERFORM_FULL_SYNC";
	
	public static final String HAS_DATA_ACCESS = "HAS_DATA_ACCESS";
	
	/**
	 * The preference file BaseRtmServiceActivity opens in MODE_PRIVATE. The three keys below name
	 * values inside it.
	 */
	public static final String USER_DEVICE_SETTINGS = "com.zalnotec.android.client.USER_DEVICE_SETTINGS";
	
	public static final String USER_DEVICE_SETTINGS_USER_NAME = "USER_NAME";
	
	public static final String USER_DEVICE_SETTINGS_PASSWORD = "PASSWORD";
	
	public static final String USER_DEVICE_SETTINGS_DEVICE_TOKEN = "DEVICE_TOKEN";
	
	/**
	 * A batch size of 20, held as a boxed Integer.
	 */
	public static final Integer SYNC_CONTENT_BATCH_COUNT = 20;
	
	public static final String LARGE_IMAGE = "Large Image";
	
	public static final String SMALL_IMAGE = "Small Image";
	
	public static final String ORIGINAL_IMAGE = "Original Image";
	
	public static final String MUSIC_ALBUM_DISPLAY_NAME = "Albums";
	
	public static final String MUSIC_TRACK_DISPLAY_NAME = "Tracks";
	
	/**
	 * The inner class is not static, but its compile-time constant fields can still be read as
	 * Constants.ContentSorts.ALPHABETICAL without any instance.
	 */
	public class ContentSorts
	{
		public static final String ALPHABETICAL = "Name";
		
		public static final String AUTHOR_NAME = "AuthorName";
		
		public static final String GENRE = "Genre";
		
		public static final String YEAR = "Year";
		
	}
	
}
