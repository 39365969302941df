/*
 * Mirrors ArtworkRepository but stores files under the app's internal files directory. It keeps
 * its own static request lists, listener lists, lock and executor, so requests tracked here never
 * share state or locking with artwork. All instances of this class see the same lists. Accessors
 * hold the fair lock around each read or change. Listener getters return shallow copies for
 * iteration, while the request and cancel getters return the shared lists themselves, leaving
 * callers to hold getLock() if they change them.
 */
package com.zalnotec.android.content;

import android.content.Context;

import com.zalnotec.android.SerialExecutor;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ContentFileRepository extends Repository {

    /**
     * Inner executor runs every submitted task synchronously on the calling thread.
     */
    private static SerialExecutor Executor = new SerialExecutor(new java.util.concurrent.Executor() {
        @Override
        public void execute(Runnable r)
        {
            r.run();
        }
    });
    /**
     * Shared across instances; returned uncopied by getRequests.
     */
    private static ArrayList<RepositoryRequest> Requests = new ArrayList<RepositoryRequest>();
    private static ArrayList<RepositoryRequest> CancelRequests = new ArrayList<RepositoryRequest>();
    /**
     * Listener lists have no duplicate check; each add appends another entry.
     */
    private static ArrayList<RepositoryFileDownloadedListener> FileDownloadedListeners = new ArrayList<RepositoryFileDownloadedListener>();
    private static ArrayList<RepositoryFileDownloadProgressedListener> FileDownloadProgressedListeners = new ArrayList<RepositoryFileDownloadProgressedListener>();
    private static ArrayList<RepositoryDownloadCancelledListener> DownloadCancelledListeners = new ArrayList<RepositoryDownloadCancelledListener>();
    /**
     * Fair and reentrant: contending threads take it in near arrival order, and a thread that
     * already holds it may call the locked accessors again.
     */
    private static Lock Lock = new ReentrantLock(true);

    public ContentFileRepository(Context context) {
        super(context);
    }

    @Override
    public String getRepositoryPath(Context context)
    {
        // Internal files directory, which persists until the app removes the files or is
        // uninstalled, unlike the cache directory.
        return context.getFilesDir().getPath();
    }

    @Override
    public Lock getLock()
    {
        return Lock;
    }

    @Override
    public ArrayList<RepositoryRequest> getRequests()
    {
        Lock lock = getLock();
        // Only the field read sits under the lock; the caller gets the list after unlock.
        lock.lock();

        try
        {
            return Requests;
        }
        catch (Exception ex)
        {
            return new ArrayList<RepositoryRequest>();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void addOnRepositoryFileDownloadedListener(RepositoryFileDownloadedListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            FileDownloadedListeners.add(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void removeOnRepositoryFileDownloadedListener(RepositoryFileDownloadedListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // Removes only the first equal entry, so a listener added twice needs two removals.
            FileDownloadedListeners.remove(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public ArrayList<RepositoryFileDownloadedListener> getFileDownloadListeners()
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // The copy is taken under the lock, so a caller can notify listeners while others
            // register or unregister without disturbing the loop.
            return (ArrayList<RepositoryFileDownloadedListener>)FileDownloadedListeners.clone();
        }
        catch (Exception ex)
        {
            // Fallback if the clone or cast throws; the lock is still released by finally.
            return new ArrayList<RepositoryFileDownloadedListener>();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public Executor getExecutor()
    {
        // No lock is needed to read this: the field is only written by its static initializer.
        return Executor;
    }


    @Override
    public void addOnRepositoryFileDownloadProgressedListener(RepositoryFileDownloadProgressedListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // Appended under the lock, so a concurrent clone in getFileDownloadProgressedListeners
            // never sees a half-updated list.
            FileDownloadProgressedListeners.add(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public ArrayList<RepositoryFileDownloadProgressedListener> getFileDownloadProgressedListeners()
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            return (ArrayList<RepositoryFileDownloadProgressedListener>)FileDownloadProgressedListeners.clone();
        }
        catch (Exception ex)
        {
            return new ArrayList<RepositoryFileDownloadProgressedListener>();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void addOnRepositoryDownloadCancelledListener(RepositoryDownloadCancelledListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            DownloadCancelledListeners.add(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public ArrayList<RepositoryRequest> getCancelRequests()
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // Live list, as with getRequests.
            return CancelRequests;
        }
        catch (Exception ex)
        {
            return new ArrayList<RepositoryRequest>();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public ArrayList<RepositoryDownloadCancelledListener> getDownloadCancelledListeners()
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // Shallow copy: same listener objects in a separate list.
            return (ArrayList<RepositoryDownloadCancelledListener>)DownloadCancelledListeners.clone();
        }
        catch (Exception ex)
        {
            return new ArrayList<RepositoryDownloadCancelledListener>();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void removeOnRepositoryDownloadCancelledListener(RepositoryDownloadCancelledListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            DownloadCancelledListeners.remove(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void removeOnRepositoryFileDownloadProgressedListener(RepositoryFileDownloadProgressedListener listener)
    {
        Lock lock = getLock();
        lock.lock();

        try
        {
            // A listener never registered is ignored.
            FileDownloadProgressedListeners.remove(listener);
        }
        catch (Exception ex)
        {
        }
        finally
        {
            lock.unlock();
        }
    }
}
