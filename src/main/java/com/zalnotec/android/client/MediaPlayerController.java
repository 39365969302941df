/*
 * Plays one content item at a time and tracks a playlist for the previous, next and end-of-track
 * moves, through a single shared controller. `playItemInternal` stops and releases any old player,
 * builds a fresh wrapper, sets its data source and prepares it. Playback starts only when the
 * wrapper calls back `onPrepared`, which notifies prepared listeners, toggles to playing through
 * `playPause` and broadcasts the new now-playing item. On completion it moves to the playlist's
 * next item, or clears everything at the end. It also implements
 * `MediaController.MediaPlayerControl`, so each control method reads the current wrapper or falls
 * back to a default when none is loaded.
 */
package com.zalnotec.android.client;

import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.Playlist;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerController implements MediaPlayerWrapper.OnPreparedListener, MediaPlayerWrapper.OnCompletionListener, MediaController.MediaPlayerControl, MediaPlayerWrapper.OnVideoSizeChangedListener
{
    /**
     * Created lazily by `getInstance`, so the button handlers and the activity all drive this one
     * controller.
     */
    private static MediaPlayerController instance;

    /**
     * Listener lists are notified in the order listeners were added, and they keep listeners until
     * they are removed explicitly.
     */
    private ArrayList<OnNowPlayingChangedListener> nowPlayingChangedListeners;
    private ArrayList<MediaPlayerWrapper.OnPreparedListener> preparedListeners;
    private ArrayList<OnPlayStateChangedListener> playStateChangedListeners;
    private ArrayList<MediaPlayerWrapper.OnVideoSizeChangedListener> onVideoSizeChangedListeners;

    /**
     * Used by next, previous and completion handling; playing an item with `isFromPlaylist` false
     * replaces it with a one-item System playlist.
     */
    private Playlist playlist;

    /**
     * Null when nothing is loaded or after `stop()`; each `MediaPlayerControl` method checks for
     * null before using it.
     */
    private MediaPlayerWrapper player;

    private ContentItem currentItem;

    /**
     * Closed by `stop()`; any exception from that close, including a null stream, is swallowed.
     */
    private FileInputStream fileStream;

    /**
     * Returns the same controller on every call after the first creates it.
     */
    public static MediaPlayerController getInstance()
    {
        if (instance == null)
            instance = new MediaPlayerController();

        return instance;
    }

    private MediaPlayerController()
    {
        this.nowPlayingChangedListeners = new ArrayList<OnNowPlayingChangedListener>();
        this.preparedListeners = new ArrayList<MediaPlayerWrapper.OnPreparedListener>();
        this.playStateChangedListeners = new ArrayList<OnPlayStateChangedListener>();
        this.onVideoSizeChangedListeners = new ArrayList<MediaPlayerWrapper.OnVideoSizeChangedListener>();

        this.player = null;

        this.currentItem = null;
    }
    
    /**
     * The flag picks between the two wrapper implementations. The controller registers itself for
     * prepared, completion and size callbacks, so every new player reports back here.
     */
    private MediaPlayerWrapper getNewPlayer(Boolean useDrmPlayer)
    {
    	MediaPlayerWrapper player;
    	
    	if (useDrmPlayer)
    	{
    		player = new MelviZaMediaPlayerWrapper();
    	}
    	else
    	{
    		player = new AndroidMediaPlayerWrapper();    		    		
    	}
    	    	
    	player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnVideoSizeChangedListener(this);  
        return player;
    }

    public void addNowPlayingChangedListener(OnNowPlayingChangedListener listener)
    {
        nowPlayingChangedListeners.add(listener);
    }

    public void removeNowPlayingChangedListener(OnNowPlayingChangedListener listener)
    {
        nowPlayingChangedListeners.remove(listener);
    }

    /**
     * Pushes the current state to the new listener before adding it, so a freshly bound button
     * shows the right icon at once.
     */
    public void addPlayStateChangedListener(OnPlayStateChangedListener listener)
    {
        listener.onPlayStateChanged(getPlayState());
        playStateChangedListeners.add(listener);
    }

    public void removePlayStateChangedListener(OnPlayStateChangedListener listener)
    {
        playStateChangedListeners.remove(listener);
    }

    public void addOnPreparedListeners(MediaPlayerWrapper.OnPreparedListener listener)
    {
        this.preparedListeners.add(listener);
    }

    public void addOnVideoSizeChangedListener(MediaPlayerWrapper.OnVideoSizeChangedListener listener)
    {
        this.onVideoSizeChangedListeners.add(listener);
    }

    /**
     * The System type marks this playlist as a temporary wrapper; `PlaylistActivity.onItemClick`
     * checks that type to decide when to swap in the full playlist.
     */
    private void setSingleItemPlaylist(ContentItem item)
    {
        Playlist singleItemPlaylist = new Playlist();
        singleItemPlaylist.setPlaylistType(Playlist.PlaylistType.System);
        singleItemPlaylist.addItem(item);
        setPlaylist(singleItemPlaylist);
    }

    public void playItem(ContentItem contentItem, String filePath, SurfaceHolder holder, Boolean isFromPlaylist)
    {
        playItemInternal(contentItem, filePath, holder, isFromPlaylist);
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    /**
     * Stopping first releases the old player and broadcasts Paused before the new item is set. If
     * setup throws, the error is only printed, and the new unprepared player stays in place with
     * `currentItem` already switched.
     */
    private void playItemInternal(ContentItem contentItem, String filePath, SurfaceHolder holder, Boolean isFromPlaylist)
    {
        if (!isFromPlaylist)
            setSingleItemPlaylist(contentItem);

        stop();

        // Set before preparing so that `onPrepared` broadcasts this item as now playing.
        currentItem = contentItem;

        // Passing false selects `AndroidMediaPlayerWrapper`.
        player = getNewPlayer(false);

        try
        {
            // Next, previous and completion pass a null holder, so the display is only attached
            // when a caller supplies a surface.
            if (holder != null)
                player.setDisplay(holder);     
            
        	player.setDataSource(filePath);
            player.prepare();
            
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public ContentItem getNowPlaying()
    {
        return currentItem;
    }

    /**
     * Only two states exist, so stopped and nothing-loaded both report Paused.
     */
    public PlayState getPlayState()
    {
        return player != null && player.isPlaying() ? PlayState.Playing : PlayState.Paused;
    }

    /**
     * The Paused default covers both the pause branch and the no-player case, so a state event is
     * broadcast even when nothing is loaded.
     */
    public void playPause()
    {
        PlayState playState = PlayState.Paused;

        if (player != null)
        {
            if (player.isPlaying())
                player.pause();
            else
            {
                player.start();
                playState = PlayState.Playing;
            }
        }

        onPlayStateChanged(playState);
    }

    /**
     * `getPrevious` is passed no item, while `onNowPlayingChanged` keeps the playlist's
     * now-playing item updated through `setNowPlaying`.
     */
    public void playPrevious()
    {
        if (playlist != null)
        {
            ContentItem previousItem = playlist.getPrevious();

            if (previousItem != null)
                playItemInternal(previousItem, Playlist.getPlaylistItemFile(previousItem), null, true);
            else
            {
                // No previous item: restart the current one
                if (isPlaying())
                {
                    // The restart applies only while playing; a paused track with no previous item
                    // is left where it is.
                    seekTo(0);
                }
            }
        }
    }

    /**
     * With no next item, the call does nothing and the current playback continues.
     */
    public void playNext()
    {
        if (playlist != null)
        {
            ContentItem nextItem = playlist.getNext(currentItem);

            if (nextItem != null)
                playItemInternal(nextItem, Playlist.getPlaylistItemFile(nextItem), null, true);
        }
    }

    /**
     * Dropping the reference after release makes every control getter return its default until a
     * new item is played.
     */
    public void stop()
    {
        if (player != null)
        {
            if (player.isPlaying())
            {
                player.stop();
            }
            player.release();
            player = null;
        }
        
        // Needs to close the filestream when stopping
        try
        {
            fileStream.close();
        }
        catch (Exception e) { }
        
        // Paused is broadcast even when there was no player to stop.
        this.onPlayStateChanged(PlayState.Paused);
    }

    /**
     * Chains straight into the next item. At the end of the playlist it clears `currentItem` and
     * broadcasts Paused and a null item, so views reset.
     */
    @Override
    public void onCompletion(MediaPlayerWrapper mediaPlayer)
    {
        ContentItem nextItem = playlist.getNext(currentItem);

        if (nextItem != null)
            playItemInternal(nextItem, Playlist.getPlaylistItemFile(nextItem), null, true);
        else
        {
            currentItem = null;
            onPlayStateChanged(PlayState.Paused);
            onNowPlayingChanged(null);
        }
    }

    /**
     * Prepared listeners run first, then `playPause` starts the freshly prepared, not-yet-playing
     * player and broadcasts Playing, and last the now-playing item is announced.
     */
    @Override
    public void onPrepared(MediaPlayerWrapper mediaPlayer)
    {
        for (MediaPlayerWrapper.OnPreparedListener listener : this.preparedListeners)
        {
            listener.onPrepared(mediaPlayer);
        }

        playPause();

        onNowPlayingChanged(currentItem);
    }

    private void onPlayStateChanged(PlayState playState)
    {
        for (OnPlayStateChangedListener listener : playStateChangedListeners)
        {
            listener.onPlayStateChanged(playState);
        }
    }

    /**
     * All three capabilities only reflect whether a player exists, not what the media supports.
     */
    @Override
    public boolean canPause()
    {
        return player != null;
    }

    @Override
    public boolean canSeekBackward()
    {
        return player != null;
    }

    @Override
    public boolean canSeekForward()
    {
        return player != null;
    }

    @Override
    public int getAudioSessionId()
    {
        return player != null ? player.getAudioSessionId() : 0;
    }

    /**
     * Buffering is not reported, so a `MediaController` always sees 0 percent.
     */
    @Override
    public int getBufferPercentage()
    {
        return 0;
    }

    @Override
    public int getCurrentPosition()
    {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration()
    {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying()
    {
        return player != null && player.isPlaying();
    }

    @Override
    public void pause()
    {
        if (player != null)
            player.pause();
    }

    @Override
    public void seekTo(int milliseconds)
    {
        if (player != null)
        {
            player.seekTo(milliseconds);
        }
    }

    @Override
    public void start()
    {
        if (player != null)
            player.start();
    }

    /**
     * Relays the size from the current wrapper to the registered listeners unchanged.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayerWrapper mp, int width, int height)
    {
        for (MediaPlayerWrapper.OnVideoSizeChangedListener listener : onVideoSizeChangedListeners)
        {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * The playlist's now-playing marker is updated before any listener is notified.
     */
    private void onNowPlayingChanged(ContentItem contentItem)
    {
        playlist.setNowPlaying(contentItem);

        for (OnNowPlayingChangedListener listener : nowPlayingChangedListeners)
        {
            listener.onNowPlayingChanged(contentItem);
        }
    }

    public interface OnNowPlayingChangedListener
    {
        public void onNowPlayingChanged(ContentItem contentItem);
    }

    public interface OnPlayStateChangedListener
    {
        public void onPlayStateChanged(PlayState playState);
    }
}
