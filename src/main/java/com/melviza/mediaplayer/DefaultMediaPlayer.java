/*
 * Adapts the platform android.media.MediaPlayer to AbstractMediaPlayer by holding one platform
 * player and forwarding most calls to it unchanged, exceptions included, so call order and state
 * rules are the platform player's. Each listener setter wraps the caller's listener in a local
 * adapter that receives the platform callback and re-dispatches it with this wrapper as the
 * source, so listeners see the AbstractMediaPlayer rather than the platform object. Metadata
 * reading, metadata filtering, suspend and resume are not forwarded and return fixed values.
 */
package com.melviza.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Default multimedia player based on MediaPlayer framework
 *
 */
public class DefaultMediaPlayer implements AbstractMediaPlayer {
    
    /**
     * Platform player created once in the constructor and never reassigned; every forwarding
     * method and listener setter below goes through this field.
     */
    android.media.MediaPlayer mPlayer = null;
    
    public DefaultMediaPlayer() {
    	mPlayer = new android.media.MediaPlayer();
    }
    
    /**
     * Hands out the wrapped platform player for features the interface lacks; a listener set
     * directly on it replaces the adapter installed by the matching setter here, since the
     * platform player keeps one listener of each kind.
     */
    public android.media.MediaPlayer getRealPlayerInstance() {
        return mPlayer;
    }
    
    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    /**
     * Each setDataSource overload passes straight through, so the platform player's rule applies:
     * a source can be set only while it is idle, as after construction or reset, and
     * IllegalStateException is thrown otherwise.
     */
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayer.setDataSource(context, uri);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        mPlayer.setDataSource(context, uri, headers);
    }
    
    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException, IllegalStateException {
        mPlayer.setDataSource(path, headers);
    }

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        mPlayer.setDataSource(fd);
    }

    /**
     * offset and length pick a byte range of the descriptor's file, letting one file hold several
     * media.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        mPlayer.setDataSource(fd, offset, length);
    }

    /**
     * Blocks until the source is ready; prepareAsync returns at once and readiness arrives later
     * through the listener set by setOnPreparedListener.
     */
    public void prepare() throws IOException, IllegalStateException {
        mPlayer.prepare();
    }

    public void prepareAsync() throws IllegalStateException {
    	mPlayer.prepareAsync();
    }

    public void start() throws IllegalStateException {
    	mPlayer.start();
    }

    public void stop() throws IllegalStateException {
    	mPlayer.stop();
    }

    public void pause() throws IllegalStateException {
    	mPlayer.pause();
    }

    public void setWakeMode(Context context, int mode) {
    	mPlayer.setWakeMode(context, mode);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    	mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * msec is forwarded unchanged; when the seek finishes the platform player fires the adapter
     * installed by setOnSeekCompleteListener.
     */
    public void seekTo(int msec) throws IllegalStateException {
    	mPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Always returns null without querying the platform player, so callers of the interface must
     * handle a null Metadata.
     */
    public Metadata getMetadata( final boolean update_only, final boolean apply_filter ) {
        return null;
    }

    /**
     * Ignores both sets and returns 0; no filter is installed, so the apply_filter flag of
     * getMetadata has nothing to act on here.
     */
    public int setMetadataFilter( final Set<Integer> allow, final Set<Integer> block ) {
        return 0;
    }

    /**
     * Frees the platform player's resources; mPlayer still points to it, so this wrapper must not
     * be used afterwards.
     */
    public void release() {
    	mPlayer.release();
    }

    /**
     * Returns the platform player to its idle state, after which setDataSource and the prepare
     * calls can be made again.
     */
    public void reset() {
    	mPlayer.reset();
    }

    /**
     * suspend and resume always return false here without touching the platform player.
     */
    public boolean suspend() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    public void setAudioStreamType(int streamtype) {
    	mPlayer.setAudioStreamType(streamtype);
    }

    public void setLooping(boolean looping) {
    	mPlayer.setLooping(looping);
    }

    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    public void setVolume(float leftVolume, float rightVolume) {
    	mPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Each listener setter defines a local adapter that implements the platform listener, drops
     * the platform player it is given and calls the caller's listener with the stored wrapper
     * instead; the listener is stored as given, so a null one makes the callback throw
     * NullPointerException when it fires.
     */
    public void setOnPreparedListener(final OnPreparedListener listener) {
        class Bumper implements android.media.MediaPlayer.OnPreparedListener {
            /**
             * This field shadows the outer mPlayer: inside the adapter it is the
             * AbstractMediaPlayer reported to the listener.
             */
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnPreparedListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnPreparedListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mListener.onPrepared(mPlayer);
            }
        }
        
        // Outside the adapter mPlayer is again the platform player; each call installs a fresh
        // adapter, replacing the one from any earlier call.
        mPlayer.setOnPreparedListener(new Bumper(this, listener));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        class Bumper implements android.media.MediaPlayer.OnCompletionListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnCompletionListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnCompletionListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                mListener.onCompletion(mPlayer);
            }
        }
        
        mPlayer.setOnCompletionListener(new Bumper(this, listener));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        class Bumper implements android.media.MediaPlayer.OnBufferingUpdateListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnBufferingUpdateListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnBufferingUpdateListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                // percent is passed on unchanged from the platform callback.
                mListener.onBufferingUpdate(mPlayer, percent);          
            }
        }
        
        mPlayer.setOnBufferingUpdateListener(new Bumper(this, listener));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        class Bumper implements android.media.MediaPlayer.OnSeekCompleteListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnSeekCompleteListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnSeekCompleteListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                mListener.onSeekComplete(mPlayer);
            }
        }
        
        mPlayer.setOnSeekCompleteListener(new Bumper(this, listener));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        class Bumper implements android.media.MediaPlayer.OnVideoSizeChangedListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnVideoSizeChangedListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnVideoSizeChangedListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                mListener.onVideoSizeChanged(mPlayer, width, height);
            }
        }
        
        mPlayer.setOnVideoSizeChangedListener(new Bumper(this, listener));
    }


    public void setOnErrorListener(final OnErrorListener listener) {
        class Bumper implements android.media.MediaPlayer.OnErrorListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnErrorListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnErrorListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // The listener's boolean goes back to the platform player, which calls the
                // completion listener when it gets false.
                return mListener.onError(mPlayer, what, extra);
            }
        }
        
        mPlayer.setOnErrorListener(new Bumper(this, listener));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        class Bumper implements android.media.MediaPlayer.OnInfoListener {
            AbstractMediaPlayer mPlayer;
            AbstractMediaPlayer.OnInfoListener mListener;
            
            public Bumper (AbstractMediaPlayer player, AbstractMediaPlayer.OnInfoListener listener) {
                mPlayer = player;
                mListener = listener;
            }
            
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                // The listener's result is returned to the platform player unchanged.
                return mListener.onInfo(mPlayer, what, extra);
            }
        }
        
        mPlayer.setOnInfoListener(new Bumper(this, listener));
    }

}
