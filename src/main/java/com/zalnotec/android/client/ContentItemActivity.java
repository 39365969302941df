/*
 * Shows one content item's children as a list, using the content id passed in the launching
 * intent. onCreate loads the item and its children from a per-user ContentCache, sorts the
 * children, and binds them to the list. Every row must be a HorizontalContentItemView, because the
 * click and context-menu handlers cast rows to that type. A long press offers remove or cancel
 * actions based on the row's download state, and the chosen action is forwarded back to that row.
 */
package com.zalnotec.android.client;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentItem;

import java.util.Arrays;
import java.util.Comparator;

public class ContentItemActivity extends BaseRtmServiceActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * The parent item, whose name becomes the screen title.
	 */
	private ContentItem contentItem;
	/**
	 * The children, sorted in onCreate before they are handed to the list adapter.
	 */
	private ContentItem[] childItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_item);
		// Show the Up button in the action bar.
		setupActionBar();
		
		//Gets content id from intent sent from calling activity
		Intent intent = getIntent();
		// getLong returns 0 when the extra is missing. If the intent carries no extras at all,
		// getExtras gives null and this line throws.
		Long contentId = intent.getExtras().getLong(Constants.CONTENT_ID); 
		ContentCache contentCache = new ContentCache(getBaseContext(), getUserName());
		contentItem = contentCache.getContentItem(contentId);
		// The same id selects both the item and, as the root id, its children.
		childItems = contentCache.getContentByRootContentId(contentId);
		
		Arrays.sort(childItems, 
				new Comparator<ContentItem>() {

					@Override
					public int compare(ContentItem lhs, ContentItem rhs) {
						// Sorts by track number, then by name ignoring case. Tracks numbered 2 and
						// 1 sort as 1, 2. Two track-1 rows named Beta and alpha sort alpha first.
						// A null track number throws NullPointerException.
						int compare = lhs.getTrackNumber().compareTo(rhs.getTrackNumber());
						if(compare == 0) compare = lhs.getName().compareToIgnoreCase(rhs.getName());
						return compare;
					}
				});
		
		setTitle(contentItem.getName());
		
			ListView listViewContentItems = (ListView)findViewById(R.id.list_view_content_item_children);
			listViewContentItems.setOnItemClickListener(this);
			
			// The adapter gets the already sorted array, so rows appear in comparator order.
			listViewContentItems.setAdapter(new ContentTypeListViewAdapter(getBaseContext(), android.R.layout.simple_list_item_1, childItems));
			// Registering the list makes a long press call onCreateContextMenu with an
			// AdapterContextMenuInfo, which the casts there rely on.
			registerForContextMenu(listViewContentItems);

		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // Respond to the action bar's Up/Home button
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The annotation only silences lint. The runtime SDK check keeps getActionBar from being
	 * called below Honeycomb.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row view handles its own click. A row of any other type would throw
		// ClassCastException here.
		HorizontalContentItemView contentItemView = (HorizontalContentItemView)view;
		contentItemView.onClicked();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		    super.onCreateContextMenu(menu, v, menuInfo);
		    
		    AdapterView.AdapterContextMenuInfo castedMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		    HorizontalContentItemView targetView = (HorizontalContentItemView)castedMenuInfo.targetView;
		    
		    // Both items can be added at once. With neither condition true, the menu stays empty.
		    if(targetView.hasDownloadedFiles())
		    	menu.add(Menu.NONE, R.id.menu_item_remove_content, Menu.NONE, R.string.menu_item_text_remove_content);
		    if(targetView.isDownloading())
		    	menu.add(Menu.NONE, R.id.menu_item_cancel_download, Menu.NONE, R.string.menu_item_text_cancel_download);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The two ids are checked separately, and the superclass result is returned after either
		// is handled.
		if(item.getItemId() == R.id.menu_item_cancel_download)
		{
			Toast.makeText(getBaseContext(), "Cancelled download", Toast.LENGTH_SHORT).show();
			AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The target row comes from the menu info of the list that was registered for context
			// menus.
			HorizontalContentItemView contentItemView = (HorizontalContentItemView)contextMenuInfo.targetView;
			contentItemView.cancelDownload();
		}
		if(item.getItemId() == R.id.menu_item_remove_content)
		{
			Toast.makeText(getBaseContext(), "Removed Content", Toast.LENGTH_SHORT).show();
			AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			HorizontalContentItemView contentItemView = (HorizontalContentItemView)contextMenuInfo.targetView;
			contentItemView.removeDownloadedFiles();
		}
		
	      return super.onContextItemSelected(item);
	}

}
