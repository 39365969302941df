/*
 * Callback for a download that ended without saving its file.
 */
package com.zalnotec.android.content;

public interface RepositoryDownloadCancelledListener {
    public void onRepositoryDownloadCancelled(Long rootId, Long contentId, String fileName);
}
