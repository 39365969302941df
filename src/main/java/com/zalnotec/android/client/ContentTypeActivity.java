/*
 * Screen that lists every cached content item of one type, read from the launching intent, in an
 * expandable list grouped and sorted by ContentItemsExpandableListViewAdapter. It starts with the
 * alphabetical sort. When the sorting fragment calls onSortChanged, the same adapter is re-sorted
 * and set on the list again. A tap on a child goes to the tapped HorizontalContentItemView, and a
 * long press offers remove or cancel-download entries depending on that view's state.
 */
package com.zalnotec.android.client;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentItem;

public class ContentTypeActivity extends BaseRtmServiceActivity 
  implements ContentItemSortingFragment.OnSortChangedListener, ExpandableListView.OnChildClickListener
{
  private ExpandableListView expandableListViewContentItems;
  private ContentItemsExpandableListViewAdapter adapter;
  
  private String contentType;
  
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_type);
    
    // Setup the action bar for this activity.
    setupActionBar();
    
    // Get the content type that is to be displayed
    contentType = getIntent().getExtras().getString(Constants.CONTENT_TYPE);
    // The content type string also serves as the screen title.
    setTitle(contentType);
    // getActionBar is available only from Honeycomb, so older devices keep the default icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        getActionBar().setIcon(InterfaceHelper.getContentTypeImageResource(contentType));
    
    // Load all of the content of this type
    ContentCache contentCache = new ContentCache(getBaseContext(), getUserName());
    // The cache is opened for the name getUserName returns, and only items of this content type
    // are loaded.
    ContentItem[] contentItems = contentCache.getContentByType(contentType);
    // Starts alphabetical; the layout id is passed along, but the adapter builds its own row
    // views.
    adapter = new ContentItemsExpandableListViewAdapter(getBaseContext(), 
      android.R.layout.simple_list_item_1, contentItems, Constants.ContentSorts.ALPHABETICAL);
    
    // Setup the list view for the content items
    expandableListViewContentItems = (ExpandableListView) findViewById(R.id.expandable_list_view_content_items);
    expandableListViewContentItems.setOnChildClickListener(this);
    expandableListViewContentItems.setAdapter(adapter);
    expandableListViewContentItems.invalidate();  
    // Registering the list makes long presses on its rows call onCreateContextMenu.
    registerForContextMenu(expandableListViewContentItems);
  }

  /** Set up the {@link android.app.ActionBar}. */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setupActionBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }
  
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        // This ID represents the Home or Up button; close this activity.
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }
  

  @Override public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
      int childPosition, long id) {
    HorizontalContentItemView contentItemView = (HorizontalContentItemView)view;
    // The tapped row handles the click itself; returning true marks the event as consumed.
    contentItemView.onClicked();
    return true;
  }
  
  /* Loads the collection of content items into the layout, grouping
   * them and sorting them based on the parameter */
  private void loadContentItems(String sort){
    // setSort rebuilds the groups without notifying the list, so the adapter is set again to make
    // the list read the new groups.
    adapter.setSort(sort);
    expandableListViewContentItems.setAdapter(adapter);
    expandableListViewContentItems.invalidate(); 
  }

  @Override public void onSortChanged(String sort) {
    loadContentItems(sort);
    
  }
  
  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    ExpandableListView.ExpandableListContextMenuInfo castedMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
    // targetView is the long-pressed row; the cast expects a child row, since group headers are
    // plain inflated layouts.
    HorizontalContentItemView targetView = (HorizontalContentItemView)castedMenuInfo.targetView;
    
    // Both entries, one or neither may be added, depending on the row's download state.
    if (targetView.hasDownloadedFiles())
      menu.add(Menu.NONE, R.id.menu_item_remove_content, Menu.NONE, R.string.menu_item_text_remove_content);
    if (targetView.isDownloading())
      menu.add(Menu.NONE, R.id.menu_item_cancel_download, Menu.NONE, R.string.menu_item_text_cancel_download);
  }
  
  @Override public boolean onContextItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.menu_item_cancel_download){
      Toast.makeText(getBaseContext(), "Cancelled download", Toast.LENGTH_SHORT).show();
      ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
      HorizontalContentItemView contentItemView = (HorizontalContentItemView)menuInfo.targetView;
      contentItemView.cancelDownload();
    }
    if(item.getItemId() == R.id.menu_item_remove_content){
      Toast.makeText(getBaseContext(), "Removed Content", Toast.LENGTH_SHORT).show();
      ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
      HorizontalContentItemView contentItemView = (HorizontalContentItemView)menuInfo.targetView;
      contentItemView.removeDownloadedFiles();
    }
    // Each matching branch shows a toast and acts on the row, and the returned value always comes
    // from super, whether an entry matched or not.
    return super.onContextItemSelected(item);
  }
}
