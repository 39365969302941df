/*
 * Callback for a completed download, given the saved file's path.
 */
package com.zalnotec.android.content;

public interface RepositoryFileDownloadedListener {
    public void onRepositoryFileDownloaded(Long rootId, Long contentId, String fileName, String filePath);
}
