/*
 * Callback fired after each written chunk when the file size is positive.
 */
package com.zalnotec.android.content;

public interface RepositoryFileDownloadProgressedListener {
    public void onRepositoryFileDownloadProgressed(Long rootId, Long contentId, String fileName);
}
