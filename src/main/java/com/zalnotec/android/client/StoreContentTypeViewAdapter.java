package com.zalnotec.android.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A utility class used to define the structure of the view that displays
 * all available content options (content types) to the user, as well
 * as the respective stores (categories).
 * 
 * This is intended to be used with an {@link android.widget.ExpandableListView ExpandableListView}.
 *
 */
public class StoreContentTypeViewAdapter extends BaseExpandableListAdapter {
    
    private final LayoutInflater inflater;

    private String[] stores;
    private String[][] contentTypes;

    /**
     * Constructor for a {@link StoreContentTypeViewAdapter}.
     * 
     * @param context
     * @param stores
     * @param contentTypes
     */
    public StoreContentTypeViewAdapter(Context context, String[] stores, String[][] contentTypes) {
        inflater = LayoutInflater.from(context);
        this.stores = stores;
        this.contentTypes = contentTypes;
    }
    
    @Override
    public String getChild(int groupPosition, int childPosition) {
        return contentTypes[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View resultView = convertView;
        ViewHolder holder;
        
        /*
         * If a view to reuse was not available, inflate a new one.
         * Otherwise, recycle the old one's ViewHolder.
         */
        if (resultView == null) {
            resultView = inflater.inflate(R.layout.item_content_type, null);

            holder = new ViewHolder();
            
            holder.textLabel = (TextView) resultView.findViewById(R.id.content_type_text);
            holder.contentTypeImage = (ImageView) resultView.findViewById(R.id.content_type_image);
            resultView.setTag(holder);
        } else {
            holder = (ViewHolder)resultView.getTag();
        }
        
        final String item = getChild(groupPosition, childPosition);
        
        holder.textLabel.setText(item.toString());
        // Keep the TextView from taking focus and clicks so that the
        // row itself receives them.
        holder.textLabel.setFocusable(false);
        holder.textLabel.setClickable(false);
        final Integer imageResource =  InterfaceHelper.getContentTypeImageResource(contentTypes[groupPosition][childPosition]);
        if (imageResource != null) {
            holder.contentTypeImage.setImageResource(imageResource);    
        } else {
            holder.contentTypeImage.setImageDrawable(null);
        }
        
        return resultView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return contentTypes[groupPosition].length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return stores[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return stores.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View resultView = convertView;
        ViewHolder holder;
        
        /*
         * If a view to reuse was not available, inflate a new one.
         * Otherwise, recycle the old one's ViewHolder.
         */
        if (resultView == null) {
            resultView = inflater.inflate(R.layout.item_store, null);

            holder = new ViewHolder();
            holder.textLabel = (TextView) resultView.findViewById(R.id.storeHeader);
            resultView.setTag(holder);
        } else {
            holder = (ViewHolder)resultView.getTag();
        }
        
        final String item = getGroup(groupPosition);
        holder.textLabel.setText(item.toString());
        
        // Expand the store listing.
        ExpandableListView expandableListView = (ExpandableListView)parent;
        expandableListView.expandGroup(groupPosition);
        
        return resultView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    /*
     * Returns true so that every content type can be selected.
     * 
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Object to hold the views for a row. This allows
     * Android to recycle views for better performance.
     */
    private static final class ViewHolder {
        TextView textLabel;
        ImageView contentTypeImage;
    }
}
