package com.zalnotec.android.client;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class ContentItemSortingFragment extends Fragment implements View.OnClickListener {
    
  // The host activities that will receive the alert callbacks
  private ArrayList<OnSortChangedListener> listeners = new ArrayList<OnSortChangedListener>();
    
  private RadioGroup sortingGroup;
  private String contentType;
  
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;

    // Add the host activity as a listener
    if (!listeners.contains(getActivity()))
      listeners.add((OnSortChangedListener) getActivity());

    view = inflater.inflate(R.layout.fragment_content_item_sorting, container, false);
    
    // Add all the sorting options
    sortingGroup = (RadioGroup) view.findViewById(R.id.sorting_options);
    if (contentType.equals(Constants.MOVIE)){
      // For movies, we sort by Name, By Genre and by Release Year
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_aphabetical_display_text), Constants.ContentSorts.ALPHABETICAL);
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_genre_display_text), Constants.ContentSorts.GENRE);
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_year_display_text), Constants.ContentSorts.YEAR);
    }
    else{
      // For other content types, we sort by Name, By Author, By Genre and by Release Year
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_aphabetical_display_text), Constants.ContentSorts.ALPHABETICAL);
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_author_display_text), Constants.ContentSorts.AUTHOR_NAME);
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_genre_display_text), Constants.ContentSorts.GENRE);
      attachSortItem(inflater, container, sortingGroup, getString(R.string.content_item_sort_year_display_text), Constants.ContentSorts.YEAR);
    }
    
    return view;
  }
  
  @Override public void onAttach (Activity activity) {
    // Get the type of content that will be sorted from the intent
    contentType = activity.getIntent().getStringExtra(Constants.CONTENT_TYPE);
    
    super.onAttach(activity);
  }
  
  private void attachSortItem(LayoutInflater inflater, ViewGroup container, RadioGroup sortingGroup, String displayText, String sortReference) {
    // Inflate the radio button from the layout
    RadioButton sortButton = (RadioButton) inflater.inflate(R.layout.fragment_content_item_sorting_item, container, false);
    
    // Set the display text for the user and the reference key for click callbacks
    sortButton.setText(displayText);
    sortButton.setTag(sortReference);
    
    // Attach this fragment as a listener for click callbacks
    sortButton.setOnClickListener(this);
    
    // Add the button to the selection group
    sortingGroup.addView(sortButton);
  }
  
  /* Callback for the sort options */
  public interface OnSortChangedListener {
      public void onSortChanged(String sortReference);
  }
  
  @Override public void onClick(View radioButton) {
    String sortReference = radioButton.getTag().toString();
    
    // Notify all listening activities of the new sort
    for (OnSortChangedListener listener : listeners)
      listener.onSortChanged(sortReference);
  } 
  
  @Override 
  public void onDestroy() {
    // Remove the host activities from listeners
    listeners.clear();
    
    super.onDestroy();
  }
}
