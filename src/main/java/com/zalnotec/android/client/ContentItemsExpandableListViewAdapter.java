/*
 * Groups and orders an array of content items for an expandable list. setSort sorts the array in
 * place with a comparator picked by the sort key. It then walks the array once, putting each item
 * into a group whose key getGrouping derives from the same sort. The group keys and their item
 * arrays are stored side by side in groups and groupItems. Because the array is already sorted,
 * groups appear in the order their first item is met. The expandable list and section index
 * methods read only those two arrays, so setSort must run before the list asks for groups, and the
 * constructor runs it.
 */
package com.zalnotec.android.client;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnotec.android.content.ContentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

public class ContentItemsExpandableListViewAdapter extends BaseExpandableListAdapter implements SectionIndexer {
  
  /**
   * Caches the header TextView of an inflated group view, stored as that view's tag so
   * getGroupView can skip findViewById on reuse.
   */
  private static final class ViewHolder {
      ImageView contentTypeImage;
      TextView textLabel;
  }
  
  private Context context;
  private LayoutInflater inflater;
  /**
   * The array given to the constructor; setSort reorders this same array with Arrays.sort, so the
   * caller's array is reordered as well.
   */
  private ContentItem[] contentItems;
  private ListView listView;
  private String sort;
  /**
   * Group keys indexed by group position: a Character, "#" or "" for the name sorts; an Integer
   * year or "" for the year sort; a category string for the genre sort; the Integer 0 when the
   * sort matches none of these.
   */
  private Object[] groups;
  /**
   * groupItems[i] holds the items of groups[i] in sorted order; setSort rebuilds both arrays
   * together.
   */
  private ContentItem[][] groupItems;
    
  /**
   * Sorting and grouping happen right away through setSort, so the adapter is ready when the
   * constructor returns.
   */
  public ContentItemsExpandableListViewAdapter(Context context, int resource, ContentItem[] objects, String sort) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.contentItems = objects;
    
    setSort(sort); 
  }

  /* Sets the sorting mechanism for filtering the collection 
   * of content items.  This will reset the contentItem section view */
  public void setSort(String sort){
    this.sort = sort;
    
    // With a null array nothing is sorted or grouped, and groups and groupItems keep their earlier
    // values (null on the first call).
    if (contentItems != null){
      // Sort the content items
      Arrays.sort(contentItems, new Comparator<ContentItem>() {
        // Dispatches on the current sort key; a null or unknown key returns 0 for every pair, and
        // since Arrays.sort on objects is stable the items then keep their given order.
        public int compare(ContentItem lhs, ContentItem rhs) {
          int result = 0;
          if (sort != null && sort.equals(Constants.ContentSorts.ALPHABETICAL))
              result = compareName(lhs, rhs);
          else if (sort != null && sort.equals(Constants.ContentSorts.AUTHOR_NAME))
              result = compareAuthor(lhs, rhs);
          else if (sort != null && sort.equals(Constants.ContentSorts.YEAR))
              result = compareYear(lhs, rhs);
          else if (sort != null && sort.equals(Constants.ContentSorts.GENRE))
              result = compareGenre(lhs, rhs);
          return result;
        }
        
        private int compareName(ContentItem lhs, ContentItem rhs) {
          int result = 0;
          try{
              // Null names sort before non-null ones, then names compare ignoring case: "apple"
              // comes before "Banana", although 'B' sorts before 'a' in a plain compareTo.
              result = lhs.getName() == null ? (rhs.getName() == null ? 0 : -1) : 
                  rhs.getName() == null ? 1 :
                      lhs.getName().compareToIgnoreCase(rhs.getName());
          } catch (Exception ex){
            // Any exception from the getters is logged and the pair is treated as equal.
            Log.d("ContentCache", "Error sorting content", ex);
          }
          return result;
        }
        
        private int compareAuthor(ContentItem lhs, ContentItem rhs) {
          int result = 0;
          try{
              result = lhs.getAuthor() == null ? (rhs.getAuthor() == null ? 0 : -1) : 
                  rhs.getAuthor() == null ? 1 :
                      lhs.getAuthor().compareToIgnoreCase(rhs.getAuthor());
          } catch (Exception ex){
            Log.d("ContentCache", "Error sorting content", ex);
          }
          return result;
        }
        
        private int compareYear(ContentItem lhs, ContentItem rhs) {
          int result = 0;
          try{
              // Unlike the other comparisons, dates run newest first and null dates go last: items
              // dated 2010, null and 2005 end up as 2010, 2005, null.
              result = lhs.getReleaseDate() == null ? (rhs.getReleaseDate() == null ? 0 : 1) : 
                  rhs.getReleaseDate() == null ? -1 :
                      rhs.getReleaseDate().compareTo(lhs.getReleaseDate());
          } catch (Exception ex){
            Log.d("ContentCache", "Error sorting content", ex);
          }
          return result;
        }
    
        private int compareGenre(ContentItem lhs, ContentItem rhs) {
          int result = 0;
          try{
            // Only the first category counts as the genre; a null or empty category array counts
            // as no genre and sorts first.
            String lhsGenre = lhs.getCategories() == null || lhs.getCategories().length == 0 ? null : lhs.getCategories()[0];
            String rhsGenre = rhs.getCategories() == null || rhs.getCategories().length == 0 ? null : rhs.getCategories()[0];
            result = lhsGenre == null ? (rhsGenre == null ? 0 : -1) : 
              rhsGenre == null ? 1 :
                      lhsGenre.compareToIgnoreCase(rhsGenre);
          } catch (Exception ex){
            Log.d("ContentCache", "Error sorting content", ex);
          }
          return result;
        }
                
      });
    
      // We will create a set of groups to place the content items into.  The grouping will
      // be based on the sort that was applied.
      Hashtable<Object, ArrayList<ContentItem>> groupingMap = new Hashtable<Object, ArrayList<ContentItem>>();
      // Keeps keys in first-seen order, which a Hashtable does not keep; since the items are
      // already sorted, this order follows the sort.
      ArrayList<Object> groupList = new ArrayList<Object>();
      
      // Will add each content item into a grouping based on its properties
      // and the sort algorithm
      for (int i = 0; i < contentItems.length; i++){
        ContentItem contentItem = contentItems[i];
        // Under the alphabetical sort, names "42 Up", "apple" and "Avatar" give keys "#", 'A' and
        // 'A', so the last two share one list.
        Object groupKey = getGrouping(contentItem, sort);
        
        ArrayList<ContentItem> group = new ArrayList<ContentItem>();
        // Reuses the list of a key already seen; otherwise the new list becomes that key's entry
        // through the put below.
        if (groupingMap.containsKey(groupKey))
          group = groupingMap.get(groupKey);
        
        group.add(contentItem);
        groupingMap.put(groupKey, group);
        
        if (!groupList.contains(groupKey))
          groupList.add(groupKey);
      }
      
      // Add groupings into the expandable list view
      groups = new Object[groupList.size()];
      groupItems = new ContentItem[groupList.size()][];
      int counter = 0;
      for (Object groupKey : groupList){
        ArrayList<ContentItem> contentItems = groupingMap.get(groupKey);
        
        groups[counter] = groupKey;
        // Copies each group's list into an array at the same index used in groups.
        groupItems[counter] = contentItems.toArray(new ContentItem[0]);
        
        ++counter;
      }
    }
  }
  
  /* Gets the grouping object based on the sort and the 
   * properties of the content item.  Depending upon the sort, 
   * the grouping may be different. */
  private Object getGrouping(ContentItem contentItem, String sort){
    // Starts as the Integer 0, which becomes the one key shared by every item when the sort is
    // null or not recognised.
    Object grouping = 0;
    if (sort != null && sort.equals(Constants.ContentSorts.ALPHABETICAL)){
      // The grouping is based upon the initial alphabet
      // of the name.  If the first character is not an alphabet,
      // then it will be added to the group #
      String name = contentItem.getName();
      if (name == null || name.length() == 0)
        grouping = "";
      else {
        // The key is the upper-cased first character as a Character; anything that is not a
        // letter, such as '4' or '(', maps to the String "#", and a null or empty name maps to "".
        grouping = name.toUpperCase().charAt(0);
        if (!Character.isLetter((char)grouping))
          grouping = "#";
      }
    }
    else if (sort != null && sort.equals(Constants.ContentSorts.AUTHOR_NAME)){
      // The grouping is based upon the initial alphabet
      // of the author name.  If the first character is not an alphabet,
      // then it will be added to the group #
      String name = contentItem.getAuthor();
      if (name == null || name.length() == 0)
        grouping = "";
      else {
        grouping = name.toUpperCase().charAt(0);
        if (!Character.isLetter((char)grouping))
          grouping = "#";
      }
    }
    else if (sort != null && sort.equals(Constants.ContentSorts.YEAR)){
      // The grouping is based upon the release year of the
      // content item.
      Date releaseDate = contentItem.getReleaseDate();
      if (releaseDate == null)
        grouping = "";
      else{
        // We will grouping in terms of years
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(releaseDate);
        // Year keys are Integers read from a Calendar in the default time zone, so dates in the
        // same local year share a group.
        grouping = calendar.get(Calendar.YEAR);
      }
    }
    else if (sort != null && sort.equals(Constants.ContentSorts.GENRE)){
      // The grouping is based upon the genre of the
      // content item
      grouping = (contentItem.getCategories() == null || contentItem.getCategories().length == 0) ? "UNCATEGORISED" : 
        contentItem.getCategories()[0];
    }
    return grouping;
  }
  
  @Override public boolean hasStableIds() {
      return true;
  }
    
  @Override public Object getChild(int groupPosition, int childPosition) {
      // Positions index straight into groupItems, so they must lie within the counts reported by
      // getGroupCount and getChildrenCount.
      return groupItems[groupPosition][childPosition];
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
      // Child ids come from each item's content id, not from its position.
      return groupItems[groupPosition][childPosition].getContentId();
  }

  @Override public View getChildView(int groupPosition, int childPosition,
          boolean isLastChild, View convertView, ViewGroup parent) {
    // Reuses a recycled child view when one is given; the cast expects every child view here to be
    // a HorizontalContentItemView.
    HorizontalContentItemView resultView = null;
    if (convertView == null )
        resultView = new HorizontalContentItemView(context);
    else
        resultView = (HorizontalContentItemView ) convertView;

    ContentItem item = (ContentItem) getChild(groupPosition, childPosition);
    resultView.setContentItem(item);
    return resultView;
  }

  @Override public int getChildrenCount(int groupPosition) {
      return groupItems[groupPosition].length;
  }

  @Override public Object getGroup(int groupPosition) {
      return groups[groupPosition];
  }

  @Override public int getGroupCount() {
      return groups.length;
  }

  @Override public long getGroupId(int groupPosition) {
      return groupPosition;
  }

  @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    
    View resultView = convertView;
    ViewHolder holder;
    if (resultView == null) {
        resultView = inflater.inflate(R.layout.item_store, null);
        holder = new ViewHolder();
        holder.textLabel = (TextView) resultView.findViewById(R.id.storeHeader);
        resultView.setTag(holder);
    } else {
        holder = (ViewHolder) resultView.getTag();
    }
    
    Object item = getGroup(groupPosition);
    // The header text is the key's toString, so a year group reads "2010", a letter group "A" and
    // the empty key gives a blank header.
    holder.textLabel.setText(item.toString());
    
    ExpandableListView expandableListView = (ExpandableListView) parent;
    // Each group is expanded whenever its header is drawn, so drawn groups show their children;
    // parent must be an ExpandableListView for the cast.
    expandableListView.expandGroup(groupPosition);
    
    return resultView;
  }

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
  }

  /**
   * Section indexes and group positions are the same number both ways, with the sections being the
   * group keys.
   */
  @Override public int getPositionForSection(int sectionIndex) {
      return sectionIndex;
  }

  @Override public int getSectionForPosition(int position) {
      return position;
  }

  @Override public Object[] getSections() {
    // The genre sort offers no sections, while every other sort exposes the group keys; sort must
    // not be null when this runs.
    return sort.equals(Constants.ContentSorts.GENRE) ? new Object[0] : groups;
  }
}
