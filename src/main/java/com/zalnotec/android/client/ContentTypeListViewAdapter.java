/*
 * Flat-list adapter that shows each content item in a HorizontalContentItemView and reuses a
 * recycled view when the list supplies one. getItem reads from the array kept at construction
 * rather than from ArrayAdapter's own list.
 */
package com.zalnotec.android.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnotec.android.content.ContentItem;

public class ContentTypeListViewAdapter extends ArrayAdapter<ContentItem> {
  
  private ContentItem[] contentItems;
  private ListView listView;
    
  public ContentTypeListViewAdapter(Context context, int resource, ContentItem[] objects) {
    super(context, resource, objects);
    this.contentItems = objects;
  }
  
  @Override public ContentItem getItem(int position) {
    return contentItems[position];
  }

  @Override public boolean hasStableIds() {
      return true;
  }
    
  /**
   * The resource given to the constructor is not used to build rows here; each row is a
   * HorizontalContentItemView filled by setContentItem.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (listView == null)
      listView = (ListView)parent;
    HorizontalContentItemView resultView = null;
    if (convertView == null)
        resultView = new HorizontalContentItemView(getContext());
    else
        resultView = (HorizontalContentItemView ) convertView;

    ContentItem item = getItem(position);
    resultView.setContentItem(item);
    return resultView;
  }
}
