/*
 * Tracks one file download by root id, content id and file name. totalSize comes from the
 * constructor, and downloadedSize starts at zero and is later set to the running byte count;
 * Repository divides the two to compute progress. Cancel markers reuse this class with a total
 * size of zero.
 */
package com.zalnotec.android.content;

public class RepositoryRequest {
    private Long rootId;
    private Long contentId;
    private String fileName;
    private Double totalSize;
    private Double downloadedSize;

    public RepositoryRequest(Long rootId, Long contentId, String fileName, Double fileSize) {
        this.rootId=rootId;
        this.contentId=contentId;
        this.fileName=fileName;
        this.totalSize=fileSize;
        this.downloadedSize = 0d;
    }

    public Long getRootId() { return rootId; }
    public String getFileName() { return fileName; }
    public Long getContentId() { return contentId; }
    public Double getDownloadedSize() { return downloadedSize; }
    public void setDownloadedSize(Double value) { downloadedSize = value; }
    public Double getTotalSize() { return totalSize; }
    public void setTotalSize(Double value) { totalSize = value; }
}
