package com.zalnotec.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalnotec.android.service.device.ContentFileInfo;
import com.zalnotec.android.service.device.ContentInfo;
import com.zalnotec.android.service.device.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Database lifecycle comes from SQLiteOpenHelper: onCreate builds a fresh schema, onUpgrade
 * migrates older files and onOpen runs on every open. Every public method opens its own handle and
 * closes it before returning.
 */
public class ContentCache extends SQLiteOpenHelper {
	
	/**
	 * File name handed to SQLiteOpenHelper; a different name would open a separate, empty database
	 * and leave existing cached rows unreachable.
	 */
	private static final String DatabaseName = "com.redtcouhmedia.android.content.database";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version, which currently
	 * handles only a move from below 2 to 2 or later.
	 */
	private static final int DatabaseVersion = 2;
	
	// Reference Tables
	private static final String STORE_TABLE = "Store";
	/**
	 * Each lookup table has an auto-increment id plus a Name column, and
	 * getOrCreateReferenceTableId relies on exactly this pair of columns.
	 */
	private static final String STORE_TABLE_ID = "StoreId";
	private static final String CREATE_STORE_TABLE = "CREATE TABLE " + STORE_TABLE + " ( " +
													STORE_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													"Name TEXT);";
	private static final String AUTHOR_TABLE = "Author";
	private static final String AUTHOR_TABLE_ID = "AuthorId";
	private static final String CREATE_AUTHOR_TABLE = "CREATE TABLE " + AUTHOR_TABLE + " ( " +
													AUTHOR_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													"Name TEXT);";
	private static final String CATEGORY_TABLE = "Category";
	private static final String CATEGORY_TABLE_ID = "CategoryId";
	private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + CATEGORY_TABLE + " ( " +
													CATEGORY_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													"Name TEXT);";
	private static final String CONTENT_TYPE_TABLE = "ContentType";
	private static final String CONTENT_TYPE_TABLE_ID = "ContentTypeId";
	private static final String CREATE_CONTENT_TYPE_TABLE = "CREATE TABLE " + CONTENT_TYPE_TABLE + " ( " +
													CONTENT_TYPE_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													"Name TEXT);";
	
	// Content Tables
	private static final String CONTENT_ITEM_TABLE = "ContentItem";
	private static final String CREATE_CONTENT_ITEM_TABLE = "CREATE TABLE " + CONTENT_ITEM_TABLE + " ( " +
															"ContentId INTEGER PRIMARY KEY, " +
															"RootContentId NUMERIC, " +
															"StoreId INTEGER, " +
															"ContentTypeId INTEGER, " +
															"Name TEXT, " +
															"RootPublisher TEXT, " +
															"Publisher TEXT, " +
															"AuthorId INTEGER, " +
															"ReleaseDate NUMERIC, " +
															"TrackNumber NUMERIC, " +
															"CdNumber NUMERIC, "+
															"Duration NUMERIC, " +
															"Rating TEXT, " +
															"Rights TEXT);";
	
	private static final String FILE_TABLE = "File";
	/**
	 * Not unique: one content item can have several file rows, all sharing the item's ContentId.
	 */
	private static final String FILE_TABLE_ID = "ContentId";
	/**
	 * There is no key on this table, so insertContentInfo skips a file whose name is already
	 * stored for the item.
	 */
	private static final String CREATE_FILE_TABLE = "CREATE TABLE " + FILE_TABLE + " ( " +
													FILE_TABLE_ID + " INTEGER, " +
													"Name TEXT, " +
													"Type TEXT, " +
													"Size NUMERIC, " +
													"Md5 TEXT);";
	
	private static final String CATEGORY_CONTENT_TABLE = "CategoryContent";
	/**
	 * Many-to-many link between lookup categories and content items; a pair can be inserted only
	 * once per insertContentInfo pass through its existing-category check.
	 */
	private static final String CREATE_CATEGORY_CONTENT_TABLE = "CREATE TABLE " + CATEGORY_CONTENT_TABLE + " ( " +
																CATEGORY_TABLE_ID + " INTEGER, " +
																"ContentId INTEGER);";
	private static final String USER_TABLE = "User";
	private static final String USER_TABLE_ID = "UserId";
	/**
	 * One row per user name, with the device token stored alongside it.
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE " + USER_TABLE + " (" +
													USER_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													"UserName TEXT, " +
													"DeviceToken TEXT)";
	
	private static final String USER_CONTENT_TABLE = "UserContent";
	/**
	 * An item is visible to a user only through a row here. removeContent deletes the item's data
	 * only after the last such row is gone.
	 */
	private static final String CREATE_USER_CONTENT_TABLE = "CREATE TABLE " + USER_CONTENT_TABLE + " (" +
													USER_TABLE_ID + " INTEGER, " +
													"ContentId INTEGER)";
	
	/**
	 * Set once by the constructor; every user-scoped query filters on it.
	 */
	private String userName;
	/**
	 * Cached as a String because it is only ever used as a selection argument; it is filled by
	 * getUserId on first use.
	 */
	private String userId;
	/**
	 * Filled by the first successful getDeviceToken read or by setDeviceToken, and then reused.
	 */
	private String deviceToken;
	
	/**
	 * Nothing is opened here; the database file is created or upgraded on the first get*Database
	 * call.
	 */
	public ContentCache(Context context, String userName) {
		super(context, DatabaseName, null, DatabaseVersion);
		this.userName = userName;
	}
	
	/**
	 * Looks up the User row for userName, inserting one when it is missing, and caches its id.
	 * Passing an open handle lets callers inside a transaction or onUpgrade reuse their
	 * connection; with null a readable handle is opened here.
	 */
	private String getUserId(SQLiteDatabase database) {
		if(this.userId == null) {
			SQLiteDatabase db = database;
			if(db == null) {
				db = this.getReadableDatabase();
			}
			
			// A count below 1 means this user name has never been stored.
			Cursor cursor = db.rawQuery("SELECT " + USER_TABLE_ID + " FROM " + USER_TABLE + " WHERE UserName=?", new String[] { this.userName });
			if(cursor.getCount() < 1) {
				// User was not in the cache - add the user
				ContentValues userValues = new ContentValues();
				userValues.put("UserName", this.userName);
				
				// The insert's returned row id is not used; the id is read back by repeating the
				// name query.
				db.insert(USER_TABLE, USER_TABLE_ID, userValues);
				cursor.close();
				cursor = db.rawQuery("SELECT " + USER_TABLE_ID + " FROM " + USER_TABLE + " WHERE UserName=?", new String[] { this.userName });
			}
			
			// The cursor starts before the first row, so one moveToNext lands on the first match;
			// if the name occurs more than once, the first row's id is taken.
			cursor.moveToNext();
			// Prefixing "" turns the long into text, so an id of 7 is cached as "7".
			this.userId = "" + cursor.getLong(0);
			cursor.close();
		}
		
		return userId;
	}
	
	/**
	 * Null or empty input returns at once. Each item goes through addContentInfo separately, which
	 * catches its own exceptions, so one failing item does not stop the rest.
	 */
	public void addContentInfos(ContentInfo[] contentInfos) {
		if(contentInfos == null || contentInfos.length <= 0) {
			return;
		}
		
		for(int index = 0; index < contentInfos.length; index++) {
			this.addContentInfo(contentInfos[index]);
		}
	}
	
	/**
	 * Three outcomes: if the item is already linked to this user nothing happens; if the item row
	 * exists, for instance added for another user, only the user link is added; otherwise the full
	 * metadata, categories, files and link are inserted. Exceptions are printed and the handle is
	 * closed in finally.
	 */
	public void addContentInfo(ContentInfo contentInfo) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			
			// The writable handle is passed to getUserId so a missing User row can be inserted on
			// this same connection.
			Cursor cursor = db.rawQuery("SELECT ContentId FROM " + USER_CONTENT_TABLE + " WHERE ContentId=? AND UserId=?", new String[] { contentInfo.getContentId().toString(), this.getUserId(db) });
			// getLong returns a primitive that is boxed here, so any matching link row leads to
			// the early return.
			if(cursor.moveToFirst()) {
				Long contentId = cursor.getLong(0);
				cursor.close();

				if(contentId != null) {
					return;
				}
			}
			cursor.close();
			
			// This checks for the item row itself regardless of user, because metadata is shared
			// across users.
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " WHERE ContentId=?", new String[] { contentInfo.getContentId().toString() });
			Boolean itemExistsInDatabase = false;
			if(cursor.moveToFirst()) {
				itemExistsInDatabase = cursor.getInt(0) > 0;
			}
			cursor.close();
			
			// For an existing item the stored metadata is kept as is; values in contentInfo are
			// not written over it.
			if(itemExistsInDatabase) {
				this.updateContentInfo(db, contentInfo);
			}
			else {
				this.insertContentInfo(db, contentInfo);
			}
		}
		catch(Exception exception) {
			exception.printStackTrace(System.out);
		}
		finally {
			if(db != null) db.close();
		}
	}
	
	/**
	 * Resolves or creates the author, store and content-type ids first, since the item row stores
	 * ids rather than names. A null name yields a null id and a NULL column. The item queries
	 * inner-join Store and ContentType, so a row without those ids is not returned by them, while
	 * Author is left-joined and may be missing.
	 */
	private void insertContentInfo(SQLiteDatabase db, ContentInfo contentInfo) {
		Integer authorId = this.getOrCreateReferenceTableId(db, AUTHOR_TABLE, AUTHOR_TABLE_ID, contentInfo.getAuthorName());
		Integer storeId = this.getOrCreateReferenceTableId(db, STORE_TABLE, STORE_TABLE_ID, contentInfo.getStoreName());
		Integer contentTypeId = this.getOrCreateReferenceTableId(db, CONTENT_TYPE_TABLE, CONTENT_TYPE_TABLE_ID, contentInfo.getContentType());
		
		ContentValues contentItemValues = new ContentValues();
		contentItemValues.put("Name", contentInfo.getContentName());
		contentItemValues.put("ContentId", contentInfo.getContentId());
		contentItemValues.put("RootContentId", contentInfo.getRootId());
		contentItemValues.put("StoreId", storeId);
		contentItemValues.put("ContentTypeId", contentTypeId);
		contentItemValues.put("RootPublisher", contentInfo.getRootPublisherName());
		contentItemValues.put("Publisher", contentInfo.getPublisherName());
		contentItemValues.put("AuthorId", authorId);
		// Stored as epoch milliseconds through Date.getTime(), or NULL when there is no date.
		contentItemValues.put("ReleaseDate", contentInfo.getReleaseDate() == null ? null : contentInfo.getReleaseDate().getTime());
		contentItemValues.put("Rating", contentInfo.getMaturityRating());
		
		// Known custom property names are mapped to columns and all others are ignored. Three
		// names all feed Duration, so the last of them in the array wins; for example, Album
		// Length followed by Track Length stores the track value.
		Property[] contentProperties = contentInfo.getCustomProperties();
		int propertyIndex;
		for(propertyIndex = 0; propertyIndex < contentProperties.length; propertyIndex++) {
			Property property = contentProperties[propertyIndex];
			if(property.getName().equals("Album Length")) {
				contentItemValues.put("Duration", property.getValue());
			}
			else if(property.getName().equals("Track Length")) {
				contentItemValues.put("Duration", property.getValue());
			}
			else if(property.getName().equals("Duration")) {
				contentItemValues.put("Duration", property.getValue());
			}
			else if(property.getName().equals("CD Number")) {
				contentItemValues.put("CdNumber", property.getValue());
			}
			else if(property.getName().equals("Track Number")) {
				contentItemValues.put("TrackNumber", property.getValue());
			}
		}
		
		// "Name" is the null-column hack that lets SQLite insert a row even if no values were set.
		db.insert(CONTENT_ITEM_TABLE, "Name", contentItemValues);
		
		// Category links already in the table for this ContentId are read before inserting, so a
		// link left from earlier is not written again.
		ArrayList<Integer> existingCategories = this.getContentCategories(db, contentInfo.getContentId());
		String[] categories = contentInfo.getCategories();
		
		for(int index = 0; index < categories.length; index++) {
			// Unknown category names are added to the Category table here before they are linked.
			Integer categoryId = this.getOrCreateReferenceTableId(db, CATEGORY_TABLE, CATEGORY_TABLE_ID, categories[index]);
			if(!existingCategories.contains(categoryId)) {
				ContentValues categoryContentContentValues = new ContentValues();
				categoryContentContentValues.put(CATEGORY_TABLE_ID, categoryId);
				categoryContentContentValues.put("ContentId", contentInfo.getContentId());
				db.insert(CATEGORY_CONTENT_TABLE, CATEGORY_TABLE_ID, categoryContentContentValues);
			}
		}
		
		// Files are matched by name only: a file whose name is already stored for the item is
		// skipped even if its type, size or hash differ.
		ArrayList<String> existingFiles = this.getContentFiles(db, contentInfo.getContentId());
		ContentFileInfo[] contentFiles = contentInfo.getFiles();
		for(int index = 0; index < contentFiles.length; index++) {
			ContentFileInfo contentFileInfo = contentFiles[index];
			if(!existingFiles.contains(contentFileInfo.getFileName())) {
				ContentValues fileContentValues = new ContentValues();
				fileContentValues.put(FILE_TABLE_ID, contentInfo.getContentId());
				fileContentValues.put("Name", contentFileInfo.getFileName());
				fileContentValues.put("Type", contentFileInfo.getFileType());
				fileContentValues.put("Md5", contentFileInfo.getMD5());
				fileContentValues.put("Size", contentFileInfo.getSize());
				db.insert(FILE_TABLE, FILE_TABLE_ID, fileContentValues);
			}
		}
		// The user link is written last, after the item data it points at.
		this.addContentForUser(db, contentInfo.getContentId());
	}

	/**
	 * Shared item data is left untouched; the current user only gains a link to it.
	 */
	private void updateContentInfo(SQLiteDatabase db, ContentInfo contentInfo) {
		this.addContentForUser(db, contentInfo.getContentId());
	}

	/**
	 * Inserts the link without checking for an existing one; addContentInfo performs that check
	 * before reaching here.
	 */
	private void addContentForUser(SQLiteDatabase db, Long contentId) {
		ContentValues userContentValues = new ContentValues();
		userContentValues.put(USER_TABLE_ID, this.getUserId(db));
		userContentValues.put("ContentId", contentId);
		
		db.insert(USER_CONTENT_TABLE, USER_TABLE_ID, userContentValues);
	}

	/**
	 * Returns the item only if it is linked to the current user name, through the UserContent and
	 * User joins. ChildCount counts rows whose RootContentId is this id, excluding the row itself.
	 * Files are read in a second query and appended one by one. Returns null when there is no
	 * matching row or the query fails.
	 */
	public ContentItem getContentItem(Long contentId) {
		 ContentItem contentItem = null;
		 SQLiteDatabase db = this.getReadableDatabase();
		 
		 try {
			 Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId, " +
			 												 "CI.RootContentId, " +
			 												 "CI.StoreId, " +
			 												 "CI.ContentTypeId, " +
			 												 "CI.Name, " +
			 												 "CI.RootPublisher, " +
			 												 "CI.Publisher, " +
			 												 "CI.AuthorId, " +
			 												 "CI.ReleaseDate, " +
			 												 "CI.TrackNumber, " +
			 												 "CI.CdNumber, " +
			 												 "CI.Duration, " +
			 												 "CI.Rating, " +
			 												 "CI.Rights, " +
			 												 "S.Name as 'Store', " +
			 												 "CT.Name as 'ContentType', " +
			 												 "A.Name as 'Author', " +
			 												 "(SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " CH WHERE CH.RootContentId = CI.ContentId AND CH.ContentId <> CI.ContentId) AS 'ChildCount' " +
			 												 "FROM " + CONTENT_ITEM_TABLE + " CI " +
			 												 "LEFT OUTER JOIN " + AUTHOR_TABLE + " A on CI.AuthorId = A.AuthorId " +
			 												 "JOIN " + STORE_TABLE + " S on CI.StoreId = S.StoreId " +
			 												 "JOIN " + CONTENT_TYPE_TABLE + " CT on CI.ContentTypeId = CT.ContentTypeId " +
			 												 "JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = CI.ContentId " +
			 												 "JOIN " + USER_TABLE + " U on UC.UserId = U.UserId " +
			 												 "WHERE CI.ContentId=? AND U.UserName=?", new String[] { contentId.toString(), this.userName });
			 // Only the first joined row is mapped.
			 if(contentItemCursor.moveToFirst()) {
				 // Create Content Item
				 contentItem = this.fromCursor(contentItemCursor);				 
			 }
			 contentItemCursor.close();
			 
			 /** Get the files of the content item */
			 Cursor contentItemFileCursor = db.rawQuery("SELECT CF.ContentId, " +
							 									"CF.Name, " +
							 									"CF.Type, " +
							 									"CF.Size, " +
							 									"CF.Md5 " +
							 									"FROM " + FILE_TABLE + " CF " +
							 									"JOIN " + CONTENT_ITEM_TABLE + " C on CF.ContentId = C.ContentId " +	  										
							 									"JOIN " + CONTENT_TYPE_TABLE + " CT on CT.ContentTypeId = C.ContentTypeId " +
							 									"WHERE CF.ContentId=?", new String [] { contentId.toString() });
			 // The file query has no user filter; the user check above has already limited what
			 // can reach this step.
			 if(contentItemFileCursor.moveToFirst()) {
				do {
					ContentFile contentfile = new ContentFile();
					contentfile.setContentId(contentItemFileCursor.getLong(0));
					contentfile.setName(contentItemFileCursor.getString(1));
					contentfile.setType(contentItemFileCursor.getString(2));
					contentfile.setLength(contentItemFileCursor.getInt(3));
					contentfile.setMD5(contentItemFileCursor.getString(4));
					contentItem.addContentFile(contentfile);
				}while(contentItemFileCursor.moveToNext());
				
			}
			contentItemFileCursor.close();
			 
			 
		}
		catch(Exception exception) {
			Log.d("ContentCache", exception.toString());
		}
		finally {
			if(db != null) db.close();
		}
		
		return contentItem;
	}
	
	/**
	 * Children are rows whose RootContentId is the given id, excluding the parent row itself, with
	 * no user filter. Items are keyed by ContentId in a Hashtable, then all their files are
	 * fetched in one query and attached by that key. Returns an empty array when there are no
	 * children or on error, in Hashtable order rather than sorted.
	 */
	public ContentItem[] getChildContent(Long contentId) {
		Hashtable<Long, ContentItem> contentItemsTable = new Hashtable<Long,ContentItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {
			Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId, " +
														 "CI.RootContentId, " +
														 "CI.StoreId, " +
														 "CI.ContentTypeId, " +
														 "CI.Name, " +
														 "CI.RootPublisher, " +
														 "CI.Publisher, " +
														 "CI.AuthorId, " +
														 "CI.ReleaseDate, " +
														 "CI.TrackNumber, " +
														 "CI.CdNumber, " +
														 "CI.Duration, " +
														 "CI.Rating, " +
														 "CI.Rights, " +
														 "S.Name as 'Store', " +
														 "CT.Name as 'ContentType', " +
														 "A.Name as 'Author', " +
														 "(SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " CH WHERE CH.RootContentId = CI.ContentId AND CH.ContentId <> CI.ContentId) AS 'ChildCount' " +
														 "FROM " + CONTENT_ITEM_TABLE + " CI " +
														 "LEFT OUTER JOIN " + AUTHOR_TABLE + " A on CI.AuthorId = A.AuthorId " +
														 "JOIN " + STORE_TABLE + " S on CI.StoreId = S.StoreId " +
														 "JOIN " + CONTENT_TYPE_TABLE + " CT on CI.ContentTypeId = CT.ContentTypeId " +
														 "WHERE CI.RootContentId=? AND CI.ContentId <> ?", new String[] { contentId.toString(), contentId.toString() });
			if(contentItemCursor.moveToFirst()) {
				do {
					ContentItem contentItem = this.fromCursor(contentItemCursor);
					// Add Content Item to collection
					contentItemsTable.put(contentItem.getContentId(), contentItem);
				}while(contentItemCursor.moveToNext());
			}
			contentItemCursor.close();
			
			/** Get the files of the content items */
			Cursor contentItemFileCursor = db.rawQuery("SELECT CF.ContentId, " +
							 									"CF.Name, " +
							 									"CF.Type, " +
							 									"CF.Size, " +
							 									"CF.Md5 " +
							 									"FROM " + FILE_TABLE + " CF " +
							 									"JOIN " + CONTENT_ITEM_TABLE + " C on CF.ContentId = C.ContentId " +
							 									"JOIN " + CONTENT_TYPE_TABLE + " CT on CT.ContentTypeId = C.ContentTypeId " +
							 									"WHERE C.RootContentId=? AND C.ContentId<>?", new String [] { contentId.toString(), contentId.toString() });
			if(contentItemFileCursor.moveToFirst()) {
				do {
					ContentFile contentFile = new ContentFile();
					contentFile.setContentId(contentItemFileCursor.getLong(0));
					contentFile.setName(contentItemFileCursor.getString(1));
					contentFile.setType(contentItemFileCursor.getString(2));
					contentFile.setLength(contentItemFileCursor.getInt(3));
					contentFile.setMD5(contentItemFileCursor.getString(4));
					
					// The file query uses the same root filter as the item query, so each file
					// row's ContentId is expected to be a key already in the table.
					ContentItem contentItem = contentItemsTable.get(contentFile.getContentId());
					contentItem.addContentFile(contentFile);
					contentItemsTable.put(contentFile.getContentId(), contentItem);
				}while(contentItemFileCursor.moveToNext());
				
			}
			contentItemFileCursor.close();
		}
		catch(Exception exception) {
			Log.d("ContentCache", exception.toString());
		}
		finally {
			if(db != null) db.close();
		}
		
		// Hashtable iteration order is unspecified, so callers should not rely on the order of the
		// result.
		return contentItemsTable.values().toArray(new ContentItem[0]);		
	}
	
	/**
	 * Returns null for a null value without touching the database. Otherwise it looks the name up,
	 * inserts it if absent, and looks it up again to get the generated id. For example, the first
	 * "Rock" is inserted and its new id returned; later calls simply find that row.
	 */
	private Integer getOrCreateReferenceTableId(SQLiteDatabase db, String table, String idColumn, String value) {
		Integer id = null;
		if(value == null) {
			return null;
		}
		
		id = this.getReferenceTableId(db, table, idColumn, value);
		if(id == null) {
			ContentValues referenceTableValues = new ContentValues();
			// Lower-case "name" still addresses the Name column, because SQLite column names are
			// case-insensitive.
			referenceTableValues.put("name", value);
			db.insert(table, "name", referenceTableValues);
			
			id = this.getReferenceTableId(db, table, idColumn, value);
		}
		
		return id;
	}
	
	/**
	 * Returns the category ids already linked to a content item; the list is empty when there are
	 * none.
	 */
	private ArrayList<Integer> getContentCategories(SQLiteDatabase db, Long contentId) {
		Cursor cursor = db.rawQuery("SELECT CategoryId FROM " + CATEGORY_CONTENT_TABLE + " WHERE ContentId=?", new String [] { contentId.toString() });
		ArrayList<Integer> categoryList = new ArrayList<Integer>(cursor.getCount());
		if(cursor.moveToFirst()) {
			do {
				categoryList.add(cursor.getInt(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return categoryList;
	}
	
	/**
	 * Returns the file names already stored for a content item, which insertContentInfo uses to
	 * skip duplicates.
	 */
	private ArrayList<String> getContentFiles(SQLiteDatabase db, Long contentId) {
		Cursor cursor = db.rawQuery("SELECT Name FROM " + FILE_TABLE + " WHERE ContentId=?", new String [] { contentId.toString() });
		ArrayList<String> nameList = new ArrayList<String>(cursor.getCount());
		if(cursor.moveToFirst()) {
			do {
				nameList.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return nameList;
	}
	
	/**
	 * String.format inserts only the internal table and column names, while the looked-up value is
	 * bound as a parameter. Returns null when there is no row, otherwise the first match's id. The
	 * comparison uses SQLite's default case-sensitive equality, so "Rock" and "rock" get separate
	 * ids.
	 */
	private Integer getReferenceTableId(SQLiteDatabase db, String table, String idColumn, String name) {
		String query = "SELECT %s FROM %s WHERE name=?";
		Cursor cursor = db.rawQuery(String.format(query, idColumn, table), new String[] { name } );
		Integer id = null;
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		
		return id;
	}
	
	/**
	 * Runs only when the database file does not yet exist. It builds every table, including the
	 * User tables, so a fresh install never goes through upgradeV2.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("PRAGMA foreign_keys=ON;");
		db.execSQL(CREATE_AUTHOR_TABLE);
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_CONTENT_TYPE_TABLE);
		db.execSQL(CREATE_STORE_TABLE);
		db.execSQL(CREATE_CONTENT_ITEM_TABLE);
		db.execSQL(CREATE_FILE_TABLE);
		db.execSQL(CREATE_CATEGORY_CONTENT_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_USER_CONTENT_TABLE);
	}

	/**
	 * Only the version 1 to 2 migration exists; any other version pair passes through unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2 && newVersion >= 2) {
			this.upgradeV2(db);
		}
	}
	
	/**
	 * Adds the User and UserContent tables, inserts the current user, and links every
	 * already-cached item to that user so nothing cached before version 2 disappears. getUserId
	 * receives this upgrade handle because requesting a database from the helper during onUpgrade
	 * throws a recursive-call IllegalStateException.
	 */
	private void upgradeV2(SQLiteDatabase db) {
		// Create User Table
		db.execSQL(CREATE_USER_TABLE);

		// Create User Content table
		db.execSQL(CREATE_USER_CONTENT_TABLE);

		ContentValues userValues = new ContentValues();
		userValues.put("UserName", this.userName);
		db.insert(USER_TABLE, USER_TABLE_ID, userValues);
		String userId = this.getUserId(db);
		
		// The query takes no parameters, so an empty argument array is passed.
		Cursor contentItemCursor = db.rawQuery("SELECT ContentId from " + CONTENT_ITEM_TABLE, new String[]{ });
		if(contentItemCursor.moveToFirst()) {
			do {
				ContentValues userContentValues = new ContentValues();
				userContentValues.put(USER_TABLE_ID, userId);
				userContentValues.put("ContentId", contentItemCursor.getLong(0));
				db.insert(USER_CONTENT_TABLE, USER_TABLE_ID, userContentValues);
			}while(contentItemCursor.moveToNext());
		}
		contentItemCursor.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if(!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}

	}
	
	/**
	 * Passes null so the private overload opens and closes its own handle.
	 */
	public ContentItem[] getContent() {
		return this.getContent(null);
	}
	
	/**
	 * Returns every item linked to the current user. The array is sized from the cursor count and
	 * filled by cursor position, so it follows the query's row order, and files and categories are
	 * not attached. An empty cache gives a zero-length array, while a failing query leaves the
	 * result null.
	 */
	private ContentItem[] getContent(SQLiteDatabase database) {
		ContentItem[] contentItems = null;
		SQLiteDatabase db = database;
		
		if(db == null)
			db = this.getReadableDatabase();
		
		// Appended directly after the user filter. Because it is empty, rows come back in whatever
		// order SQLite produces.
		String orderingClause = "";
		
		try {
			Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId, " +
														 "CI.RootContentId, " +
														 "CI.StoreId, " +
														 "CI.ContentTypeId, " +
														 "CI.Name, " +
														 "CI.RootPublisher, " +
														 "CI.Publisher, " +
														 "CI.AuthorId, " +
														 "CI.ReleaseDate, " +
														 "CI.TrackNumber, " +
														 "CI.CdNumber, " +
														 "CI.Duration, " +
														 "CI.Rating, " +
														 "CI.Rights, " +
														 "S.Name as 'Store', " +
														 "CT.Name as 'ContentType', " +
														 "A.Name as 'Author', " +
														 "(SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " CH WHERE CH.RootContentId = CI.ContentId AND CH.ContentId <> CI.ContentId) AS 'ChildCount' " +
														 "FROM " + CONTENT_ITEM_TABLE + " CI " +
														 "LEFT OUTER JOIN " + AUTHOR_TABLE + " A on CI.AuthorId = A.AuthorId " +
														 "JOIN " + STORE_TABLE + " S on CI.StoreId = S.StoreId " +
														 "JOIN " + CONTENT_TYPE_TABLE + " CT on CI.ContentTypeId = CT.ContentTypeId " +
														 "JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = CI.ContentId " +
														 "JOIN " + USER_TABLE + " U on UC.UserId = U.UserId " +
														 "WHERE U.UserName=?"+orderingClause, new String [] { userName });
				
			int count = contentItemCursor.getCount();
			contentItems = new ContentItem[count];
			if(contentItemCursor.moveToFirst()) {
				do {
					ContentItem item = this.fromCursor(contentItemCursor);
					// Cursor positions start at 0, matching the array indices.
					contentItems[contentItemCursor.getPosition()] = item;
				}while(contentItemCursor.moveToNext());
			}
			contentItemCursor.close();
		}
		catch(Exception exception) {
			Log.d("Error retrieving content items", exception.toString());
		}
		finally {
			if(db != null) db.close();
		}
		
		return contentItems;
		
	}

	/**
	 * Returns the children of a root sorted by name, each with its own files, the root's image
	 * files and the current user's categories. The item query has no user filter. Returns null
	 * when the root has no children and an empty array after an error.
	 */
	public ContentItem[] getContentByRootContentId(Long rootContentId) {
		Hashtable<Long, ContentItem> contentItemsTable = new Hashtable<Long,ContentItem>();
		// Fills the cached userId before the main handle opens, so later getUserId calls in this
		// method only read the field.
		this.getUserId(null);
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {
			Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId, " +
														 "CI.RootContentId, " +
														 "CI.StoreId, " +
														 "CI.ContentTypeId, " +
														 "CI.Name, " +
														 "CI.RootPublisher, " +
														 "CI.Publisher, " +
														 "CI.AuthorId, " +
														 "CI.ReleaseDate, " +
														 "CI.TrackNumber, " +
														 "CI.CdNumber, " +
														 "CI.Duration, " +
														 "CI.Rating, " +
														 "CI.Rights, " +
														 "S.Name as 'Store', " +
														 "CT.Name as 'ContentType', " +
														 "A.Name as 'Author', " +
														 "(SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " CH WHERE CH.RootContentId = CI.ContentId AND CH.ContentId <> CI.ContentId) AS 'ChildCount' " +
														 "FROM " + CONTENT_ITEM_TABLE + " CI " +
														 "LEFT OUTER JOIN " + AUTHOR_TABLE + " A on CI.AuthorId = A.AuthorId " +
														 "JOIN " + STORE_TABLE + " S on CI.StoreId = S.StoreId " +
														 "JOIN " + CONTENT_TYPE_TABLE + " CT on CI.ContentTypeId = CT.ContentTypeId " +
														 "WHERE CI.RootContentId=? AND CI.ContentId<>?", new String[] { rootContentId.toString(), rootContentId.toString() });
			if(contentItemCursor.moveToFirst()) {
				do {
					ContentItem contentItem = this.fromCursor(contentItemCursor);
					contentItemsTable.put(contentItem.getContentId(), contentItem);
				}while(contentItemCursor.moveToNext());
			}
			contentItemCursor.close();
			
			// The early null return still runs the finally block, so the handle is closed.
			if(contentItemsTable.size() == 0) {
				// no content items in this content item
				return null;
			}
			
			/** Get the files of the content item */
			Cursor contentItemFileCursor = db.rawQuery("SELECT CF.ContentId, " +
							 									"CF.Name, " +
							 									"CF.Type, " +
							 									"CF.Size, " +
							 									"CF.Md5 " + 
							 									"FROM " + FILE_TABLE + " CF " +
							 									"JOIN " + CONTENT_ITEM_TABLE + " C on CF.ContentId = C.ContentId " +
							 									"JOIN " + CONTENT_TYPE_TABLE + " CT on CT.ContentTypeId = C.ContentTypeId " +
							 									"WHERE C.RootContentId=? AND C.ContentId<>?", new String [] { rootContentId.toString(), rootContentId.toString() });
			// Groups file rows by ContentId, so each item later gets its whole list in one
			// setFiles call.
			Hashtable<Long, ArrayList<ContentFile>> contentFileTable = new Hashtable<Long, ArrayList<ContentFile>>();
			if(contentItemFileCursor.moveToFirst()) {
				do {
					ContentFile contentFile = new ContentFile();
					contentFile.setContentId(contentItemFileCursor.getLong(0));
					contentFile.setName(contentItemFileCursor.getString(1));
					contentFile.setType(contentItemFileCursor.getString(2));					
					contentFile.setLength(contentItemFileCursor.getInt(3));
					contentFile.setMD5(contentItemFileCursor.getString(4));
					
					ArrayList<ContentFile> contentFiles = new ArrayList<ContentFile>();
					if(contentFileTable.containsKey(contentFile.getContentId())) {
						contentFiles = contentFileTable.get(contentFile.getContentId());
					}
					
					contentFiles.add(contentFile);
					contentFileTable.put(contentFile.getContentId(), contentFiles);
				}while(contentItemFileCursor.moveToNext());
			}
			contentItemFileCursor.close();
			
			/** Get the Artwork files */
			Cursor contentFileArtworkCursor = db.rawQuery("SELECT CF.ContentId, " +
				 		"CF.Name, " +
						"CF.Type, " +
						"CF.Size, " +
						"CF.Md5, " +
						"C.ContentId FROM " + FILE_TABLE + " CF " +
						"JOIN " + CONTENT_ITEM_TABLE + " C ON C.RootContentId = CF.ContentId " +
						"JOIN " + CONTENT_TYPE_TABLE + " CT on C.ContentTypeId = CT.ContentTypeID " +
						"WHERE C.RootContentId=? AND C.ContentId<>? AND CF.Type IN ('Small Image','Large Image','Original Image')", new String [] { rootContentId.toString(), rootContentId.toString() });
			
			// Artwork here is the root's own image files, found by joining each child on
			// C.RootContentId = CF.ContentId. Each root image appears once per child row joined,
			// so only the rows of the first child are kept.
			ArrayList<ContentFile> contentFileArtworkList = new ArrayList<ContentFile>();
			Long firstChildId = null;
			if(contentFileArtworkCursor.moveToFirst()) {
				do {
					ContentFile contentFile = new ContentFile();
					contentFile.setContentId(contentFileArtworkCursor.getLong(0));
					contentFile.setName(contentFileArtworkCursor.getString(1));
					contentFile.setType(contentFileArtworkCursor.getString(2));
					contentFile.setLength(contentFileArtworkCursor.getInt(3));
					contentFile.setMD5(contentFileArtworkCursor.getString(4));
					
					Long contentId = contentFileArtworkCursor.getLong(5);
					if(firstChildId == null) firstChildId = contentId;
					
					if(contentId.equals(firstChildId)) contentFileArtworkList.add(contentFile);
				}while(contentFileArtworkCursor.moveToNext());
			}
			contentFileArtworkCursor.close();
			
			// Add all of the files to their respective content items
			Iterator<Map.Entry<Long, ArrayList<ContentFile>>> contentFileIterator = contentFileTable.entrySet().iterator();
			// setFiles replaces an item's file list, so this pass has to run before the artwork is
			// appended.
			while(contentFileIterator.hasNext()) {
				Map.Entry<Long, ArrayList<ContentFile>> contentFileEntry = contentFileIterator.next();
				long contentItemId = contentFileEntry.getKey();
				ArrayList<ContentFile> contentFileList = contentFileEntry.getValue();
				// Only items that have at least one file row reach this point; the others keep
				// their default file list.
				if(contentFileList != null) {
					ContentItem item = contentItemsTable.get(contentItemId);
					item.setFiles(contentFileList.toArray(new ContentFile[0]));
					contentItemsTable.put(contentItemId, item);
				}
			}
			
			// Add the artwork files to every content item
			Iterator<Map.Entry<Long, ContentItem>> contentItemIterator = contentItemsTable.entrySet().iterator();
			// Every collected artwork entry is appended to every child item.
			while(contentItemIterator.hasNext()) {
				Map.Entry<Long,ContentItem> contentItemEntry = contentItemIterator.next();
				long contentItemId = contentItemEntry.getKey();
				ContentItem item = contentItemEntry.getValue();
				for(ContentFile contentFile : contentFileArtworkList) {
					item.addContentFile(contentFile);
				}				
				contentItemsTable.put(contentItemId, item);
			}			
			
			// Categories are limited to rows linked to the cached user id. Items outside the
			// table, such as the root row itself that RootContentId=? also matches, are skipped by
			// the null check.
			Cursor contentCategoryCursor = db.rawQuery("SELECT C.ContentId, " +
														 	 "CAT.Name FROM " + CATEGORY_TABLE + " CAT " +
														 	 "JOIN " + CATEGORY_CONTENT_TABLE + " CC ON CAT.CategoryId = CC.CategoryId " +
														 	 "JOIN " + CONTENT_ITEM_TABLE + " C ON C.ContentId = CC.ContentId " +
														 	 "JOIN " + CONTENT_TYPE_TABLE + " CT on C.ContentTypeId = CT.ContentTypeID " +
														 	 "JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = C.ContentId " +
														 	 "WHERE C.RootContentId=? AND UC.UserId=?", new String [] { rootContentId.toString(),  this.getUserId(null) });
			if(contentCategoryCursor.moveToFirst()) {
				do {
					Long contentId = contentCategoryCursor.getLong(0);
					String category = contentCategoryCursor.getString(1);
					
					ContentItem item = contentItemsTable.get(contentId);
					if(item != null) {
						item.addCategory(category);
						contentItemsTable.put(contentId, item);
					}
				}while(contentCategoryCursor.moveToNext());
			}
			contentCategoryCursor.close();
			
		}
		catch(Exception exception) {
			Log.d("ContentCache", "Error loading content by RootContentId", exception);
		}
		finally {
			if(db != null) db.close();
		}
		
		ContentItem[] contentItems = new ContentItem[contentItemsTable.size()];
		// The do-while calls nextElement before testing, so it runs only when the table is known
		// to be non-empty.
		if(contentItemsTable.size() > 0) {
			contentItems = new ContentItem[contentItemsTable.size()];		
			Enumeration<ContentItem> enumeration = contentItemsTable.elements();
			int counter = 0;
			do {
				contentItems[counter] = enumeration.nextElement();
				counter++;
			}while(enumeration.hasMoreElements());
		}
				
		// Sort the content items
		if(contentItems.length > 0) {
			// Sorts case-insensitively by name, and an item whose name is null sorts before a
			// named one.
			Arrays.sort(contentItems, new Comparator<ContentItem>() {				
				@Override
				public int compare(ContentItem lhs, ContentItem rhs) {
					int compareValue = 0;
					try {
						if(lhs.getName() == null) {
							return rhs.getName() == null ? 0 : -1;
						}
						else if(rhs.getName() == null) {
							return 1;
						}

						compareValue = lhs.getName().compareToIgnoreCase(rhs.getName());
					}
					catch(Exception exception) {
						Log.d("ContentCache", "Error sorting content", exception);
					}
					
					return compareValue;
				}
			});
		}
		
		return contentItems;
	}

	/**
	 * Returns items whose content-type name matches and that are linked to the current user, with
	 * their files, artwork inherited from their linked roots and the user's categories, sorted by
	 * name. Unlike getContentByRootContentId, artwork goes into the per-item file map, so it is
	 * applied by the same setFiles pass.
	 */
	public ContentItem[] getContentByType(String contentType) {
		ContentItem[] contentItems = new ContentItem[0];
		Hashtable<Long, ContentItem> contentItemsTable = new Hashtable<Long, ContentItem>();
		this.getUserId(null);
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {
			Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId, " +
														 "CI.RootContentId, " +
														 "CI.StoreId, " +
														 "CI.ContentTypeId, " +
														 "CI.Name, " +
														 "CI.RootPublisher, " +
														 "CI.Publisher, " +
														 "CI.AuthorId, " +
														 "CI.ReleaseDate, " +
														 "CI.TrackNumber, " +
														 "CI.CdNumber, " +
														 "CI.Duration, " +
														 "CI.Rating, " +
														 "CI.Rights, " +
														 "S.Name as 'Store', " +
														 "CT.Name as 'ContentType', " +
														 "A.Name as 'Author', " +
														 "(SELECT COUNT(*) FROM " + CONTENT_ITEM_TABLE + " CH WHERE CH.RootContentId = CI.ContentId AND CH.ContentId <> CI.ContentId) AS 'ChildCount' " +
														 "FROM " + CONTENT_ITEM_TABLE + " CI " +
														 "LEFT OUTER JOIN " + AUTHOR_TABLE + " A on CI.AuthorId = A.AuthorId " +
														 "JOIN " + STORE_TABLE + " S on CI.StoreId = S.StoreId " +
														 "JOIN " + CONTENT_TYPE_TABLE + " CT on CI.ContentTypeId = CT.ContentTypeId " +
														 "JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = CI.ContentId " +
														 "JOIN " + USER_TABLE + " U on UC.UserId = U.UserId " +
														 "WHERE CT.Name=? AND U.UserName=?", new String[] { contentType, this.userName } );
			if(contentItemCursor.moveToFirst()) {
				do {
					ContentItem contentItem = this.fromCursor(contentItemCursor);
					contentItemsTable.put(contentItem.getContentId(), contentItem);
				}while(contentItemCursor.moveToNext());
			}
			contentItemCursor.close();
			
			/** Get the files of the content item */
			Cursor contentItemFileCursor = db.rawQuery("SELECT CF.ContentId, " +
							 									"CF.Name, " +
							 									"CF.Type, " +
							 									"CF.Size, " +
							 									"CF.Md5 " + 
							 									"FROM " + FILE_TABLE + " CF " +
							 									"JOIN " + CONTENT_ITEM_TABLE + " C on CF.ContentId = C.ContentId " +
							 									"JOIN " + CONTENT_TYPE_TABLE + " CT on CT.ContentTypeId = C.ContentTypeId " +
							 									"JOIN " + USER_CONTENT_TABLE + " UC on CF.ContentId = UC.ContentId " +
							 									"WHERE CT.Name=? AND UC.UserId=?", new String [] { contentType,  this.getUserId(null) });
			// Collects file rows per ContentId, and the artwork loop below adds its entries to
			// this same map.
			Hashtable<Long, ArrayList<ContentFile>> contentFileTable = new Hashtable<Long, ArrayList<ContentFile>>();
			if(contentItemFileCursor.moveToFirst()) {
				do {
					ContentFile contentFile = new ContentFile();
					contentFile.setContentId(contentItemFileCursor.getLong(0));
					contentFile.setName(contentItemFileCursor.getString(1));
					contentFile.setType(contentItemFileCursor.getString(2));					
					contentFile.setLength(contentItemFileCursor.getInt(3));
					contentFile.setMD5(contentItemFileCursor.getString(4));
					
					ArrayList<ContentFile> contentFiles = new ArrayList<ContentFile>();
					if(contentFileTable.containsKey(contentFile.getContentId())) {
						contentFiles = contentFileTable.get(contentFile.getContentId());
					}
					
					contentFiles.add(contentFile);
					contentFileTable.put(contentFile.getContentId(), contentFiles);
				}while(contentItemFileCursor.moveToNext());
			}
			contentItemFileCursor.close();
			
			/** Get the Artwork files */
			Cursor contentFileArtworkCursor = db.rawQuery("SELECT CF.ContentId, " +
				 		"CF.Name, " +
						"CF.Type, " +
						"CF.Size, " +
						"CF.Md5, " +
						"C.ContentId FROM " + FILE_TABLE + " CF " +
						"JOIN " + CONTENT_ITEM_TABLE + " C ON C.RootContentId = CF.ContentId " +
						"JOIN " + CONTENT_TYPE_TABLE + " CT on C.ContentTypeId = CT.ContentTypeID " +
						"JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = CF.ContentId " +
						"WHERE CT.Name=? AND CF.Type IN ('Small Image','Large Image','Original Image') AND UC.UserId=?", new String [] { contentType, this.getUserId(null) });
						
			// The artwork join uses C.RootContentId = CF.ContentId with the user filter on the
			// root's link, so it picks up image files of roots whose children have the requested
			// type.
			if(contentFileArtworkCursor.moveToFirst()) {
				do {
					ContentFile contentFile = new ContentFile();
					contentFile.setContentId(contentFileArtworkCursor.getLong(0));
					contentFile.setName(contentFileArtworkCursor.getString(1));
					contentFile.setType(contentFileArtworkCursor.getString(2));
					contentFile.setLength(contentFileArtworkCursor.getInt(3));
					contentFile.setMD5(contentFileArtworkCursor.getString(4));
					
					// Column 5 is the child's ContentId, so each root image is filed under every
					// matching child rather than under the root.
					Long contentId = contentFileArtworkCursor.getLong(5);
					ArrayList<ContentFile> contentFiles = new ArrayList<ContentFile>();
					if(contentFileTable.containsKey(contentId)) {
						contentFiles = contentFileTable.get(contentId);
					}
					
					contentFiles.add(contentFile);
					contentFileTable.put(contentId, contentFiles);
				}while(contentFileArtworkCursor.moveToNext());
			}
			contentFileArtworkCursor.close();
			
			// Add all of the files to their respective content items
			Iterator<Map.Entry<Long, ArrayList<ContentFile>>> contentFileIterator = contentFileTable.entrySet().iterator();
			while(contentFileIterator.hasNext()) {
				Map.Entry<Long, ArrayList<ContentFile>> contentFileEntry = contentFileIterator.next();
				long contentId = contentFileEntry.getKey();
				ArrayList<ContentFile> contentFiles = contentFileEntry.getValue();
				ContentItem item = contentItemsTable.get(contentId);
				// setFiles puts each item's own files and its inherited artwork in place in one
				// step. Artwork of a root whose child is not linked to this user has no item here.
				if(item != null) {
					item.setFiles(contentFiles.toArray(new ContentFile[0]));
					contentItemsTable.put(contentId, item);
				}
			}
			
			Cursor contentCategoryCursor = db.rawQuery("SELECT C.ContentId, " +
														 	 "CAT.Name FROM " + CATEGORY_TABLE + " CAT " +
														 	 "JOIN " + CATEGORY_CONTENT_TABLE + " CC ON CAT.CategoryId = CC.CategoryId " +
														 	 "JOIN " + CONTENT_ITEM_TABLE + " C ON C.ContentId = CC.ContentId " +
														 	 "JOIN " + CONTENT_TYPE_TABLE + " CT on C.ContentTypeId = CT.ContentTypeID " +
														 	 "JOIN " + USER_CONTENT_TABLE + " UC on UC.ContentId = C.ContentId " +
														 	 "WHERE CT.Name=? AND UC.UserId=?", new String [] { contentType, this.getUserId(null) } );
			if(contentCategoryCursor.moveToFirst()) {
				do {
					Long contentId = contentCategoryCursor.getLong(0);
					String category = contentCategoryCursor.getString(1);
					
					ContentItem item = contentItemsTable.get(contentId);
					// Each category is added onto the item for that ContentId.
					item.addCategory(category);					
				}while(contentCategoryCursor.moveToNext());
			}
			contentCategoryCursor.close();
			
			// With no matching items, the first nextElement throws. The catch logs it, and the
			// zero-length array already assigned here is what gets sorted and returned; an
			// earlier failure leaves the empty array from the start.
			contentItems = new ContentItem[contentItemsTable.size()];		
			Enumeration<ContentItem> enumeration = contentItemsTable.elements();
			int counter = 0;
			do {
				contentItems[counter] = enumeration.nextElement();
				counter++;
			}while(enumeration.hasMoreElements());
		}
		catch(Exception exception) {
			Log.d("ContentCache", "Error loading content by type", exception);
		}
		finally {
			if(db != null) db.close();
		}
		
		// Sort the content items
		Arrays.sort(contentItems, new Comparator<ContentItem>() {				
			@Override
			public int compare(ContentItem lhs, ContentItem rhs) {
				int compareValue = 0;
				try {
					if(lhs.getName() == null) {
						return rhs.getName() == null ? 0 : -1;
					}
					else if(rhs.getName() == null) {
						return 1;
					}
					
					compareValue = lhs.getName().compareToIgnoreCase(rhs.getName());
				}
				catch(Exception exception) {
					Log.d("ContentCache", "Error sorting content", exception);
				}
				
				return compareValue;
			}
		});
		
		return contentItems;
	}

	/**
	 * Works in three phases, each with its own handle. First it removes the current user's link;
	 * if another user still holds the item it stops there. Otherwise it removes each child through
	 * this same method, then deletes the item's file rows and its item row. Category links and
	 * lookup-table names stay in place.
	 */
	public void removeContent(Long contentId) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// The user id is resolved by a subquery on UserName, so this step does not depend on
			// the cached userId field.
			db.execSQL("DELETE FROM " + USER_CONTENT_TABLE + " WHERE " +
					   "ContentId=? AND " +
					   USER_TABLE_ID + "=(SELECT " + USER_TABLE_ID + " FROM " + USER_TABLE + " WHERE UserName=?)",
					   new Object[] { contentId, this.userName });

			Cursor contentItemCursor = db.rawQuery("SELECT COUNT(*) FROM " + USER_CONTENT_TABLE + " WHERE " +
			 									   "ContentId=?", new String[] { contentId.toString() });
			// A count above 0 means another user still has the item, and the return skips both
			// deletion phases while finally still closes the handle.
			if(contentItemCursor.moveToFirst()) {
				Long contentItemCount = contentItemCursor.getLong(0);
				contentItemCursor.close();
				if(contentItemCount != null && contentItemCount > 0) {
					return;
				}
			}
		}
		catch(Exception e) {
			Log.d("ContentCache", "Error deleting content from the cache", e);
		}
		finally {	
			if(db != null) db.close();
		}
		
		try {
			db = this.getWritableDatabase();
			// Recursion is depth-first. For example, removing album 10 with tracks 11 and 12 whose
			// RootContentId is 10 unlinks each track for this user and deletes it when no one else
			// holds it, before album 10 itself is deleted.
			Cursor contentItemCursor = db.rawQuery("SELECT CI.ContentId FROM " + CONTENT_ITEM_TABLE + " CI WHERE CI.RootContentId=? AND CI.ContentId<>?", new String[] { contentId.toString(), contentId.toString() });
			if(contentItemCursor.moveToFirst()) {
				do {
					this.removeContent(contentItemCursor.getLong(0));
				}while(contentItemCursor.moveToNext());
			}
			contentItemCursor.close();
		}
		catch(Exception e) {
			Log.d("ContentCache", "Error deleting content from the cache", e);
		}
		finally {
			if(db != null) db.close();
		}
		
		try {
			db = this.getWritableDatabase();
			// File rows are deleted before the item row they belong to.
			db.delete(FILE_TABLE, FILE_TABLE_ID + "=?", new String[] { contentId.toString() });
			db.delete(CONTENT_ITEM_TABLE, "ContentId=?", new String[] { contentId.toString() });			
		}
		catch(Exception e) {
			Log.d("ContentCache", "Error deleting content from the cache", e);
		}
		finally {
			if(db != null) db.close();
		}
		
	}

	/**
	 * Reads the token once and caches it. If there is no User row the field stays null, so the
	 * query runs again on the next call, as it does while the row holds no token. Exceptions are
	 * swallowed and null returned.
	 */
	public String getDeviceToken() {
		if(this.deviceToken == null) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				Cursor cursor = db.rawQuery("SELECT DeviceToken FROM " + USER_TABLE + " WHERE " +
											"UserName=?", new String[] { this.userName });
				if(cursor.moveToFirst()) {
					this.deviceToken = cursor.getString(0);
				}
				cursor.close();
			}
			catch(Exception e) {
				// Do Nothing...
			}
			finally {
				db.close();
			}
		}
		
		return this.deviceToken;
	}

	/**
	 * getUserId is given the writable handle, so a missing User row is created first and the
	 * update always has a row to change. The cached deviceToken field is refreshed with it.
	 */
	public void setDeviceToken(String deviceToken) {
		SQLiteDatabase db = this.getWritableDatabase();
		String userId = this.getUserId(db);
		
		ContentValues deviceTokenValues = new ContentValues();
		deviceTokenValues.put("DeviceToken", deviceToken);
		
		db.update(USER_TABLE, deviceTokenValues, USER_TABLE_ID + "=?", new String[] { userId });
		db.close();
		this.deviceToken = deviceToken;
	}

	/**
	 * Maps by position, so the column order must match the SELECT lists of all four item queries:
	 * 0 ContentId through 13 Rights, then 14 Store, 15 ContentType, 16 Author and 17 ChildCount.
	 * Adding or reordering a column in one query means changing all of them together with this
	 * method.
	 */
	private ContentItem fromCursor(Cursor contentItemCursor) {
		ContentItem contentItem = new ContentItem();
		contentItem.setContentId(contentItemCursor.getLong(0));
		contentItem.setRootContentId(contentItemCursor.getLong(1));
		contentItem.setStoreId(contentItemCursor.getInt(2));
		contentItem.setContentTypeId(contentItemCursor.getInt(3));
		contentItem.setName(contentItemCursor.getString(4));
		contentItem.setRootPublisher(contentItemCursor.getString(5));
		contentItem.setPublisher(contentItemCursor.getString(6));
		contentItem.setAuthorId(contentItemCursor.getInt(7));
		
		// ReleaseDate was written as epoch milliseconds, so it converts straight back into a Date;
		// a NULL column means no date.
		Long dateValue = contentItemCursor.isNull(8) ? null : contentItemCursor.getLong(8);
		contentItem.setReleaseDate(dateValue == null ? null : new Date(dateValue));
		contentItem.setTrackNumber(contentItemCursor.getInt(9));
		contentItem.setCdNumber(contentItemCursor.getInt(10));
		contentItem.setDuration(contentItemCursor.getInt(11));
		contentItem.setRating(contentItemCursor.getString(12));
		contentItem.setRights(contentItemCursor.getString(13));
		contentItem.setStore(contentItemCursor.getString(14));
		contentItem.setContentType(contentItemCursor.getString(15));
		contentItem.setAuthor(contentItemCursor.getString(16));
		contentItem.setChildCount(contentItemCursor.getInt(17));
		
		return contentItem;
	}
}
