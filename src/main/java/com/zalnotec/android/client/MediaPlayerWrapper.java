/*
 * Wraps a media player behind the calls the controller makes: set a data source and display,
 * prepare, start, pause, seek, stop and release. Its callback interfaces pass the wrapper rather
 * than a platform player, so `AndroidMediaPlayerWrapper` and `MelviZaMediaPlayerWrapper` can be
 * swapped behind `MediaPlayerController`.
 */
package com.zalnotec.android.client;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface MediaPlayerWrapper
{
	
    /**
     * The controller calls this before `prepare()` and treats any of the declared exceptions as a
     * failed load.
     */
    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException;

    public int getCurrentPosition();

    public int getDuration();

    public boolean isPlaying();

    public void pause();

    public void prepare() throws IllegalStateException, IOException;

    public void release();

    public void seekTo(int msec);

    public void setDisplay(SurfaceHolder sh);

    public void setOnCompletionListener(OnCompletionListener listener);

    public void setOnPreparedListener(OnPreparedListener listener);

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public void start();

    public void stop();

    public int getVideoHeight();

    public int getVideoWidth();
    
    public int getAudioSessionId();

    /**
     * Listener interfaces mirror the platform player's callbacks, but they hand back the wrapper
     * that raised them.
     */
    public interface OnVideoSizeChangedListener
    {
        public abstract void onVideoSizeChanged(MediaPlayerWrapper mp, int width, int height);
    }

    public interface OnPreparedListener
    {
        public abstract void onPrepared(MediaPlayerWrapper mp);
    }

    public interface OnCompletionListener
    {
        public abstract void onCompletion(MediaPlayerWrapper mp);
    }
}
