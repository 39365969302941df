/*
 * Callback receiving a downloaded file's root and content ids, extension and path.
 */
package com.zalnotec.android.content;

public interface ArtworkDownloadedListener
{
	public void onArtworkDownloaded(Long rootContentId, Long contentId, String ext, String path);
}
