/*
 * Keeps an ordered list of content items with shuffle and repeat settings and a now-playing item,
 * and picks the next or previous item from them. Items are matched by content id through getIndex,
 * which removeItem, moveItem, getNext and getPrevious all build on. getPrevious reads the item set
 * by setNowPlaying, while getNext takes the last item as an argument, so callers must keep the
 * now-playing item updated for previous to work.
 */
package com.zalnotec.android.content;

import com.zalnotec.android.client.ZalnoTecApplication;

import java.util.ArrayList;
import java.util.Random;

public class Playlist
{
	public enum PlaylistRepeat
	{
		Off,
		Repeat,
		RepeatOne
	}
	
	public enum PlaylistType
	{
		System,
		UserDefined
	}

	private ArrayList<ContentItem> items = new ArrayList<ContentItem>();

	private Boolean shouldShuffle = false;

	public Boolean getShouldShuffle() { return shouldShuffle; }
	public void setShouldShuffle(boolean value) { this.shouldShuffle = value; }

	private PlaylistRepeat repeat = PlaylistRepeat.Off;
	
	public PlaylistRepeat getRepeat() { return repeat; }
	public void setRepeat(PlaylistRepeat value) { this.repeat = value; }

    public ContentItem[] getItems() { return items.toArray(new ContentItem[0]); }
	
	private PlaylistType playlistType = PlaylistType.System;

    public PlaylistType getPlaylistType() { return playlistType; }
	public void setPlaylistType(PlaylistType value) { this.playlistType = value; }
	
	private ContentItem currentlyPlaying = null;
	
	public ContentItem getNowPlaying() { return currentlyPlaying; }
	public void setNowPlaying(ContentItem value) { this.currentlyPlaying = value; }
	
	public void addItem(ContentItem item)
	{
		if (item != null)
		{
			items.add(item);
		}
	}
	
	public Boolean isInPlaylist(ContentItem itemToFind)
	{	
		return getIndex(itemToFind) >= 0;
	}

	/**
	 * Matches by content id, not by object identity, and returns the first match; a null or absent
	 * item gives -1.
	 */
	public int getIndex(ContentItem itemToFind)
	{
		int position = -1;

		for(int i = 0; i < items.size(); ++i)
		{
			ContentItem item = items.get(i);

			if (itemToFind != null && item.getContentId().equals(itemToFind.getContentId()))
			{
				position = i;
				break;
			}
		}

		return position;
	}

	public void removeItem(ContentItem itemToRemove)
	{
		int originalPosition = getIndex(itemToRemove);

		if(originalPosition >= 0)
		{
			items.remove(originalPosition);
		}
	}

	public void moveItem(ContentItem newItem, int position)
	{
		// Example with [A, B, C] and moveItem(A, 5): position clamps to 2, A is removed leaving
		// [B, C], then A is inserted at min(2, 2) = 2, giving [B, C, A]. An item not yet present
		// is simply inserted.
		int originalPosition = getIndex(newItem);

		if (position > items.size())
		{
			position = items.size() - 1;
		}
		else if (position < 0)
		{
			position = 0;
		}

		if (originalPosition >= 0)
		{
			items.remove(originalPosition);
		}

		items.add(Math.min(position, items.size()), newItem);
	}

	public int getItemCount()
	{
		return items.size();
	}

	public ContentItem getNext(ContentItem lastItem)
	{
		ContentItem nextItem = null;
		
		if (items.size() == 0)
		{
			nextItem = null;
		}
		else
		{
			int lastItemPosition = getIndex(lastItem);
			int nextPosition = -1;

			// An unknown or null last item starts from the first entry, and the repeat switch
			// below is skipped.
			if (lastItemPosition < 0)
			{
				nextPosition = 0;
			}

			if (nextPosition != 0)
			{
				switch(repeat)
				{
					case Off:
						// With repeat off, the end of the list leaves nextPosition at -1, so null
						// is returned.
						if((lastItemPosition + 1) < items.size())
						{
							nextPosition = lastItemPosition + 1;
						}
						break;
					case Repeat:
						if (shouldShuffle)
						{
							Random r = new Random();
							// Redraws until the position differs from the last one, unless the
							// list holds a single item, where repeating it is the only choice.
							do
							{
								nextPosition = r.nextInt(items.size());
							} while (nextPosition == lastItemPosition && items.size() > 1);
						}
						else if((lastItemPosition + 1) < items.size())
						{
							nextPosition = lastItemPosition + 1;
						}
						else
						{
							nextPosition = 0;
						}
						break;
					case RepeatOne:
						nextPosition = lastItemPosition;
						break;
				}
			}

			if (nextPosition > -1)
			{
				nextItem = items.get(nextPosition);
			}
		}

		return nextItem;
	}
	
	public ContentItem getPrevious()
	{
		ContentItem item;

		if (items.size() == 0)
		{
			item = null;
		}
		else
		{
			int previousIndex = -1;

			// No history is kept, so in shuffle mode previous picks the same way next does,
			// starting from the now-playing item.
			if(shouldShuffle)
			{
				return getNext(currentlyPlaying);
			}
			else
			{
				int index = getIndex(currentlyPlaying);
				previousIndex = index;
				previousIndex--;

				// Example with [A, B, C] and A playing: Repeat wraps to C, Off stays on A, and
				// RepeatOne always stays on the current item.
				if(repeat == PlaylistRepeat.Repeat && previousIndex < 0)
				{
					previousIndex = items.size() -1;
				}
				else if(repeat == PlaylistRepeat.RepeatOne || previousIndex < 0)
				{
					previousIndex = Math.max(index, 0);
				}
			}

			item = items.get(previousIndex);
		}

		return item;
	}

	public void clear()
	{
		items.clear();
	}

	public static String getPlaylistItemFile(ContentItem contentItem)
	{
		ContentFileRepository repository = new ContentFileRepository(ZalnoTecApplication.getContext());
		// Only the item's own files are considered, not its children's, and the first downloadable
		// one decides the path; null means there is none.
		ContentFile contentFiles [] = contentItem.getDownloadableFiles(false);
		return (contentFiles != null && contentFiles.length > 0) ? repository.getFilePath(contentItem.getRootContentId(), contentItem.getContentId(), contentFiles[0].getName()) : null;
	}
}
