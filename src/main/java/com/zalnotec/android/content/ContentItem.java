/*
 * Holds catalog metadata for one content item, its files and its child items, forming a tree.
 * getDownloadableFiles walks that tree and keeps files whose type matches one of four labels, and
 * getFileSizeString sums their lengths for display. Child state is tracked twice: childCount, set
 * from outside, decides hasChildren, while the children list and hasLoadedChildren show whether
 * those children have actually been supplied. Collection setters append to existing contents
 * rather than replacing them.
 */
package com.zalnotec.android.content;

import android.annotation.SuppressLint;

import com.zalnotec.android.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ContentItem
{
	/**
	 * Only files whose type equals one of these four labels count as downloadable.
	 */
	private static final String FULL_MOVIE_DRM = "Full Movie DRM";
	private static final String FULL_MOVIE_NON_DRM = "Full Movie NonDRM";
	private static final String FULL_AUDIO_MP3 = "Full Audio MP3";
	private static final String MOBI = "MOBI";

	private String store;
	public String getStore() { return store; }
	public void setStore(String value) { store = value; }

	private Integer storeId;
	public Integer getStoreId() { return storeId; }
	public void setStoreId(Integer value) { storeId = value; }

	private String contentType;
	public String getContentType() { return contentType; }
	public void setContentType(String value) { contentType = value; }

    private Integer contentTypeId;
    public Integer getContentTypeId() { return contentTypeId; }
    public void setContentTypeId(Integer value) { contentTypeId = value; }

    private String author;
	public String getAuthor() { return author; }
	public void setAuthor(String value) { author = value; }

    private Integer authorId;
    public Integer getAuthorId() { return authorId; }
    public void setAuthorId(Integer value) { authorId = value; }

	private Long contentId;
	public Long getContentId() { return contentId; }
	public void setContentId(Long value) { contentId = value; }

	private Long rootContentId;
	public Long getRootContentId() { return rootContentId; }
	public void setRootContentId(Long value) { rootContentId = value; }

	private String name;
	public String getName() { return name; }
	public void setName(String value) { name = value; }

	private String rootPublisher;
	public String getRootPublisher() { return rootPublisher; }
	public void setRootPublisher(String value) { rootPublisher = value; }

	private String publisher;
	public String getPublisher() { return publisher; }
	public void setPublisher(String value) { publisher = value; }

	private Date releaseDate;
	public Date getReleaseDate() { return releaseDate; }
	public void setReleaseDate(Date value) { this.releaseDate = value; }

    private Integer trackNumber;
    public Integer getTrackNumber() { return trackNumber; }
    public void setTrackNumber(Integer value) { trackNumber = value; }

	private Integer cdNumber;
	public Integer getCdNumber() { return cdNumber; }
	public void setCdNumber(Integer value) { cdNumber = value; }

	private Integer duration;
	public Integer getDuration() { return duration; }
	public void setDuration(Integer value) { this.duration = value; }

	private String rating;
	public String getRating() { return rating; }
	public void setRating(String value) { rating = value; }

	private String rights;
	public String getRights() { return rights; }
	public void setRights(String value) { rights = value; }

	private ArrayList<ContentFile> files = new ArrayList<ContentFile>();
	/**
	 * Returns a new array on each call, so changing it does not alter the item's list.
	 */
	public ContentFile[] getFiles() { return files.toArray(new ContentFile[0]); }
	public void addContentFile(ContentFile file) { files.add(file); }
	/**
	 * Appends, so calling it twice keeps both sets of files.
	 */
	public void setFiles(ContentFile[] value) { files.addAll(Arrays.asList(value)); }

	private ArrayList<String> categories = new ArrayList<String>();
	public String[] getCategories() { return categories.toArray(new String[0]); }
	public void setCategories(String[] value) { categories.addAll(Arrays.asList(value)); }

	private ArrayList<ContentItem> children = new ArrayList<ContentItem>();
	public ContentItem[] getChildren() { return children.toArray(new ContentItem[0]); }
	/**
	 * Marks children as loaded even when the array is empty, and adds to any children already
	 * present.
	 */
	public void setChildren(ContentItem[] value) {
		hasLoadedChildren = true;
		children.addAll(Arrays.asList(value)); }

	/**
	 * Independent of children.size(); hasChildren and hasLoadedChildren read this count, not the
	 * list.
	 */
	private Integer childCount;
	public Integer getChildCount() { return childCount; }
	public void setChildCount(Integer value) { childCount = value; }
	public void addCategory(String category) { categories.add(category); }

    private Boolean hasLoadedChildren = false;

    /**
     * Returns the name of the first file whose type equals fileType, or an empty string when none
     * match; each file's type must be non-null.
     */
    public String getFileName(String fileType)
    {
        String returnValue = "";

        for (ContentFile file : files)
        {
            if (file.getType().equals(fileType))
            {
                returnValue = file.getName();
                break;
            }
        }

        return returnValue;
    }

    public Boolean hasLoadedChildren()
    {
        // Integer unboxing here requires childCount to be set. An item that reports zero children
        // counts as loaded even if setChildren was never called.
        if (getChildCount() == 0)
        {
            return true;
        }
        else
        {
            return hasLoadedChildren;
        }
    }

    public Boolean hasChildren()
    {
        if (childCount > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

	/**
	 * Depth-first: this item's matching files come first, then each child's, in list order.
	 * Example: an item with a MOBI file and a file of another type, whose one child has a Full
	 * Audio MP3 file, yields [MOBI file, MP3 file].
	 */
	public ContentFile[] getDownloadableFiles(Boolean includeChildren)
	{
		ArrayList<ContentFile> downloadableFiles = new ArrayList<ContentFile>();
			
		for (int i = 0; i < files.size(); ++i)
		{
			ContentFile file = files.get(i);
			String fileType = file.getType();
			
			if (fileType.equals(FULL_MOVIE_DRM) ||
				fileType.equals(FULL_MOVIE_NON_DRM) ||
					fileType.equals(FULL_AUDIO_MP3) ||
					fileType.equals(MOBI))
			{
				downloadableFiles.add(file);
			}
		}

		if (includeChildren)
		{
			for (ContentItem child : children)
			{
				// Passing the flag on makes the walk reach every level below this item.
				ContentFile[] childFiles = child.getDownloadableFiles(includeChildren);

				if (childFiles.length > 0)
				{
					downloadableFiles.addAll(Arrays.asList(childFiles));
				}
			}
		}
		
		return downloadableFiles.toArray(new ContentFile[0]);
	}
	
	/**
	 * Looks at direct children only; a grandchild's id returns false.
	 */
	public Boolean isChild(Long contentId)
	{
		for (ContentItem child : children)
		{
			if (child.contentId.equals(contentId))
			{
				return true;
			}
		}
		
		return false;
	}

    @Override
    public String toString()
    {
        // Produces "name - author"; a null field prints as null.
        return String.format("%s - %s", name, author);
    }

    @SuppressLint("DefaultLocale")
    public String getDurationString()
    {
        return StringHelper.getDurationString(duration);
    }

    public String getFileSizeString()
    {
        ContentFile[] files = getDownloadableFiles(true);

        // A Long total avoids int overflow: two files of 2,000,000,000 bytes sum to 4,000,000,000,
        // above Integer.MAX_VALUE. Each length must be non-null to unbox.
        Long contentLength = 0L;

        for (int i = 0; i < files.length; ++i)
        {
            contentLength += files[i].getLength();
        }

        // No downloadable files, or lengths summing to zero or less, give "0" instead of a
        // formatted size.
        if (contentLength <= 0)
        {
            return "0";
        }

        return StringHelper.getFileSizeString(contentLength);
    }
}
