/*
 * Keeps downloaded files in a directory chosen by the subclass and fetches missing ones through
 * FileServiceClient, using the user name and password saved in shared preferences. requestFile
 * records a RepositoryRequest in the subclass-supplied list under its Lock and hands a
 * RunnableAsyncTask to its Executor, which starts a RepositoryTask that calls downloadFile.
 * downloadFile streams into a temporary file, stores the downloaded size on the request and checks
 * the cancel list before writing each chunk. When the task ends, its request is removed and either
 * the downloaded or the cancelled listeners are called. calculatePercentage reads the same request
 * list to report progress.
 */
package com.zalnotec.android.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnotec.android.client.Constants;
import com.zalnotec.android.service.file.FileServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

public abstract class Repository {

    private String repositoryPath;
    private String userName;
    private String password;

    /**
     * Missing credentials default to empty strings. The repository path is read once here, so the
     * subclass's getRepositoryPath runs during this constructor, before the subclass's own field
     * initialisers have run.
     */
    public Repository(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Context.MODE_PRIVATE);

        this.userName=settings.getString(Constants.USER_DEVICE_SETTINGS_USER_NAME, "");
        this.password=settings.getString(Constants.USER_DEVICE_SETTINGS_PASSWORD, "");
        this.repositoryPath = getRepositoryPath(context);
    }

    public abstract ArrayList<RepositoryFileDownloadProgressedListener> getFileDownloadProgressedListeners();
    public abstract ArrayList<RepositoryFileDownloadedListener> getFileDownloadListeners();
    public abstract ArrayList<RepositoryDownloadCancelledListener> getDownloadCancelledListeners();

    public abstract ArrayList<RepositoryRequest> getRequests();
    public abstract ArrayList<RepositoryRequest> getCancelRequests();
    public abstract Lock getLock();
    public abstract Executor getExecutor();
    public abstract String getRepositoryPath(Context context);


    /**
     * Resolves fileName inside the repository directory and rejects any name whose canonical path
     * leaves it; for example "../x" resolves to the parent directory and throws
     * IllegalArgumentException. The trailing separator on the base keeps a sibling such as
     * "repo2/x" from matching a base of "repo". Errors while resolving canonical paths are also
     * rethrown as IllegalArgumentException.
     */
    public File getFile(String fileName) {
        File file = new File(repositoryPath, fileName);
        try {
            String basePath = new File(repositoryPath, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("File name outside repository: " + fileName);
            }
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + fileName, e);
        }
        return file;
    }

    /**
     * Only fileName decides the path, so the same name under different root or content ids maps to
     * one file; fileExists below works the same way.
     */
    public String getFilePath(Long rootId, Long contentId, String fileName) {
        return getFile( fileName).getPath();
    }
    public Boolean fileExists(Long rootId, Long contentId, String fileName) {
        return getFile(fileName).exists();
    }

    public abstract void addOnRepositoryFileDownloadedListener(RepositoryFileDownloadedListener listener);
    public abstract void removeOnRepositoryFileDownloadedListener(RepositoryFileDownloadedListener listener);
    public abstract void addOnRepositoryFileDownloadProgressedListener(RepositoryFileDownloadProgressedListener listener);
    public abstract void removeOnRepositoryFileDownloadProgressedListener(RepositoryFileDownloadProgressedListener listener);
    public abstract void addOnRepositoryDownloadCancelledListener(RepositoryDownloadCancelledListener listener);
    public abstract void removeOnRepositoryDownloadCancelledListener(RepositoryDownloadCancelledListener listener);

    /**
     * Returns the matching request when one exists, null when the file is already present and no
     * request exists, and otherwise a new request whose download has been queued. fileSize must be
     * non-null, since its double value becomes the request's total size.
     */
    public RepositoryRequest requestFile(Long rootId, Long contentId, String fileName, Long fileSize) {
        RepositoryRequest request = getRequest(rootId, contentId,fileName);
        if(!fileExists(rootId,contentId,fileName) && request == null ) {
            ArrayList<RepositoryRequest> requests = getRequests();
            request = new RepositoryRequest(rootId,contentId,fileName, fileSize.doubleValue());
            getLock().lock();
            try {
                requests.add(request);
            } finally {
                getLock().unlock();
            }
            // The request is stored before the task is queued, so updateRequest calls from the
            // download can find it.
            String outputFileName = getFilePath(rootId,contentId,fileName);
            getExecutor().execute(new RunnableAsyncTask(rootId, contentId, fileName, fileSize, outputFileName));
        }
        return request;
    }

    /**
     * Returns true only when the stream reaches its end and the temporary file has been renamed;
     * cancellation and any exception return false.
     */
    private Boolean downloadFile(Long rootId, Long contentId, String fileName, Long fileSize, String outputFileName) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            FileServiceClient fileClient = new FileServiceClient(userName,password);
            input = fileClient.getFile(rootId,contentId, fileName);
            // Download into a temporary file that is renamed once complete
            String tempOutputFileName = outputFileName + ".tmp";
            output = new FileOutputStream(tempOutputFileName);
            // Each pass writes up to one mebibyte, and downloadedSize is the running total of
            // bytes written, pushed into the request after every chunk.
            byte data[] = new byte[1024 * 1024];
            Double downloadedSize = 0d;
            // An empty file reads -1 at once; it is written as zero bytes and then completed.
            Integer count = Math.max(input.read(data), 0);
            while (true) {

                // Cancellation is checked before each write, including the first, so a cancelled
                // download deletes its partial temporary file, informs the cancelled listeners and
                // consumes the matching cancel marker.
                if(shouldCancelDownload(rootId, contentId, fileName)) {
                    output.close();
                    File newFileName = new File(tempOutputFileName);
                    if(newFileName.exists()) {
                        newFileName.delete();
                    }
                    for(RepositoryDownloadCancelledListener listener: getDownloadCancelledListeners()) {
                        listener.onRepositoryDownloadCancelled(rootId, contentId, fileName);
                    }
                    this.removeCancelRequest(rootId, fileName);
                    return false;
                } else {
                    downloadedSize += count;
                    output.write(data, 0, count);
                    updateRequest(rootId, contentId, fileName, downloadedSize);
                    // Progress listeners are called only when the total size is known and
                    // positive, and they receive only the ids and the file name, not byte counts.
                    if (fileSize != null) {
                        if (fileSize > 0) {
                            for (RepositoryFileDownloadProgressedListener progressedListener : getFileDownloadProgressedListeners()) {
                                progressedListener.onRepositoryFileDownloadProgressed(rootId, contentId, fileName);
                            }
                        }
                    }

                    count = input.read(data);
                    // At end of stream the file first appears under its final name, so fileExists
                    // stays false while a download is incomplete.
                    if(count == -1) {
                        File finalName = new File(tempOutputFileName);
                        finalName.renameTo(new File(outputFileName));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Repository", "Error Downloading file " + fileName, e);
            return false;
        }
        finally {
            // Both streams are closed here on every path, including cancellation and failure, and
            // close errors are ignored.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception ex) {
            }
        }
        return true;
    }


    /**
     * Matches on root id, content id and file name together and returns the first hit, or null
     * when nothing matches or the lookup throws.
     */
    public synchronized RepositoryRequest getRequest(Long rootId, Long contentId, String fileName) {
        Lock lock = this.getLock();
        lock.lock();
        try {
            ArrayList<RepositoryRequest> requests = this.getRequests();
            for (RepositoryRequest request : requests) {
                if (request.getRootId().equals(rootId)
                    && request.getContentId().equals(contentId)
                    && request.getFileName().equals(fileName)) {
                    return request;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            lock.unlock();
        }
    }

    public synchronized Boolean hasBeenRequested(Long rootId, Long contentId, String fileName) {
        return this.getRequest(rootId,contentId,fileName) != null;
    }

    private synchronized void removeRequest(Long rootId, Long contentId, String fileName) {
        Lock lock = this.getLock();
        lock.lock();
        try{
            ArrayList<RepositoryRequest> requests = this.getRequests();
            RepositoryRequest request = this.getRequest(rootId,contentId,fileName);
            requests.remove(request);
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    public void removeDownloadedFile(Long rootContentId, Long contentId, String fileName) {
        File file = getFile(fileName);
        file.delete();
    }

    /**
     * Only records a cancel marker, which the running download notices before its next chunk. Each
     * call adds another marker, and a marker stays in the list until a download of that file sees
     * it.
     */
    public  synchronized void cancelDownloadRequest(Long rootContentId, Long contentId, String fileName) {
        Lock lock = this.getLock();
        lock.lock();
        try {
            ArrayList<RepositoryRequest> requests = this.getCancelRequests();
            requests.add(new RepositoryRequest(rootContentId,contentId,fileName, 0d));
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Matches on root id and file name only, ignoring content id, and removes just the first such
     * marker.
     */
    private synchronized void removeCancelRequest(Long rootId, String fileName) {
        Lock lock = this.getLock();
        lock.lock();
        try {
            ArrayList<RepositoryRequest> requests = this.getCancelRequests();
            RepositoryRequest requestToRemove = null;
            for(RepositoryRequest request: requests) {
                if(request.getRootId().equals(rootId) && request.getFileName().equals(fileName)) {
                    requestToRemove=request;
                    break;
                }
            }
            requests.remove(requestToRemove);
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike removeCancelRequest, this match also requires the content id.
     */
    public synchronized Boolean shouldCancelDownload(Long rootContentId, Long contentId, String fileName) {
        ArrayList<RepositoryRequest> cancelRequests = this.getCancelRequests();
        for(RepositoryRequest cancelRequest: cancelRequests) {
            if(cancelRequest.getContentId().equals(contentId) && cancelRequest.getRootId().equals(rootContentId) && cancelRequest.getFileName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the running byte count on the matching request; if none matches, the exception from
     * using the null request is swallowed and nothing changes.
     */
    public synchronized void updateRequest(Long rootId, Long contentId, String fileName, Double totalSize) {
        Lock lock = this.getLock();
        lock.lock();
        try {
            ArrayList<RepositoryRequest> requests = this.getRequests();
            RepositoryRequest request = null;
            for (RepositoryRequest r : requests) {
                if (r.getRootId().equals(rootId) && r.getContentId().equals(contentId) && r.getFileName().equals(fileName)) {
                    request = r;
                    break;
                }
            }
            request.setDownloadedSize(totalSize);
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gives each file that is either downloaded or has a pending request an equal share of 100.
     * Downloaded files count in full and pending ones by downloaded/total size, and files in
     * neither state are left out. For example, 2 downloaded files and 2 requested files, one of
     * them half done, give a share of 25 and a total of 25*2 + 25*0.5 = 62.5. With no such files
     * the share is 100.0/0, which is infinite, and the result is NaN.
     */
    public synchronized Double calculatePercentage(ContentItem contentItem) {
        Long contentItemsRootContentId = contentItem.getRootContentId();
        // Files are looked up under the item's root content id, or under its own content id when
        // it has no root.
        Long rootContentId = (contentItemsRootContentId == null) ? contentItem.getContentId() : contentItemsRootContentId;
        Double total = 0d;
        Integer downloaded = 0;
        ArrayList<RepositoryRequest> requests = new ArrayList<RepositoryRequest>();
        ContentFile[] files = contentItem.getDownloadableFiles(true);
        for(ContentFile file: files) {
            Long contentId = file.getContentId();
            String fileName = file.getName();
            if(fileExists(rootContentId, contentId, fileName)) {
                downloaded++;
            } else {
                RepositoryRequest request = getRequest(rootContentId, contentId, fileName);
                if(request != null) {
                    requests.add(request);
                }
            }
        }
        //Max Percentage(%) Calculation
        Double maxPercentage = 100.0 / (downloaded + requests.size());
        total = maxPercentage * downloaded;
        //Downloaded Percentage(%) Calculation
        for(RepositoryRequest request: requests) {
            if(request.getDownloadedSize() > 0d) {
                Double percentage = request.getDownloadedSize() / request.getTotalSize();
                total += maxPercentage * percentage;
            }
        }
        return total;
    }

    /**
     * Carries the download arguments to an executor thread, where run starts a RepositoryTask. Ids
     * and sizes travel as strings because the task takes String parameters, and a missing size is
     * passed as null.
     */
    private class RunnableAsyncTask implements Runnable {
        private String outputPath;
        private Long rootId;
        private Long contentId;
        private Long fileSize;
        private String fileName;
        public RunnableAsyncTask(Long rootId, Long contentId, String fileName, Long fileSize, String outputPath) {
            this.outputPath=outputPath;
            this.rootId=rootId;
            this.contentId=contentId;
            this.fileSize=fileSize;
            this.fileName=fileName;
        }

        @Override
        public void run() {
            RepositoryTask task = new RepositoryTask();
            task.execute(rootId.toString(), contentId.toString(), fileName, (fileSize != null) ? fileSize.toString() : null, outputPath);
        }
    }

    /**
     * doInBackground parses the five strings back in the order run supplies them: root id, content
     * id, file name, size or null, and output path.
     */
    private class RepositoryTask extends AsyncTask<String, Void, Boolean> {
        private Long rootId = null;
        private Long contentId = null;
        private Long fileSize = null;
        private String fileName = null;
        private String outputFileName = null;
        @Override
        protected Boolean doInBackground(String... strings) {
            rootId = Long.valueOf(strings[0]);
            contentId = Long.valueOf(strings[1]);
            fileName =  strings[2];
            String fileSize = strings[3];
            if(fileSize != null) { this.fileSize = Long.valueOf(fileSize); }
            outputFileName = strings[4];
            return downloadFile(rootId,contentId, fileName,this.fileSize,outputFileName);
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            // The request is removed before any listener runs, so hasBeenRequested already reports
            // false inside the callbacks, and after a failure requestFile can queue the file
            // again.
            removeRequest(rootId, contentId, fileName);
            if (!downloaded) {
                // Failed or cancelled: nothing was saved
                for(RepositoryDownloadCancelledListener listener: getDownloadCancelledListeners()) {
                    listener.onRepositoryDownloadCancelled(rootId, contentId, fileName);
                }
                return;
            }
            for(RepositoryFileDownloadedListener listener: getFileDownloadListeners()) {
                listener.onRepositoryFileDownloaded(rootId,contentId, fileName,outputFileName);
            }
        }
    }
}
