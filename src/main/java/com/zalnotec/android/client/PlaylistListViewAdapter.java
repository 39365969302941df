package com.zalnotec.android.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalnotec.android.content.ContentItem;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaylistListViewAdapter extends ArrayAdapter<ContentItem> {

  public PlaylistListViewAdapter(Context context, int resource, ContentItem[] objects) {
    super(context, resource, new ArrayList<ContentItem>(Arrays.asList(objects)));
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    PlaylistItemView resultView = null;
    if (convertView == null)
        resultView = new PlaylistItemView(getContext());
    else
        resultView = (PlaylistItemView) convertView;

    resultView.setContentItem(getItem(position));
    return resultView;
  }
}
