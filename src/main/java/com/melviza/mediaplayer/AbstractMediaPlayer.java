package com.melviza.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Abstract interface for multimedia player. All player shall implement this interface.
 * 
 * Define subset of MediaPlayer API which shall be implemented across all kind of multimedia player.
 *
 */
public interface AbstractMediaPlayer {
    
    public static boolean APPLY_METADATA_FILTER = true;
    public static boolean BYPASS_METADATA_FILTER = false;
    
    // All the methods below correspond to the MediaPlayer methods, consult the
    // MediaPlayer documentation for further details
    void setDisplay(SurfaceHolder sh);

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;
    void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException;
    void setDataSource(String path, Map<String, String> headers) throws IOException, IllegalArgumentException,
            IllegalStateException;
    void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;
    void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException,
            IllegalStateException;

    void prepare() throws IOException, IllegalStateException;
    void prepareAsync() throws IllegalStateException;
    void start() throws IllegalStateException;
    void stop() throws IllegalStateException;
    void pause() throws IllegalStateException;

    void setWakeMode(Context context, int mode);
    void setScreenOnWhilePlaying(boolean screenOn);
    boolean isPlaying();

    void reset();
    void release();

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(AbstractMediaPlayer mp);
    }
    
    void setOnPreparedListener(AbstractMediaPlayer.OnPreparedListener listener);
    
    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(AbstractMediaPlayer mp);
    }
    
    void setOnCompletionListener(OnCompletionListener listener);
    
    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the percentage of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(AbstractMediaPlayer mp, int percent);
    }
    
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    
    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MediaPlayer that issued the seek operation
         */
        public void onSeekComplete(AbstractMediaPlayer mp);
    }
    
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    
    /**
     * Interface definition of a callback to be invoked when the
     * video size changes.
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate a change of the video size.
         *
         * @param mp the MediaPlayer that issued the size change
         * @param width the new width of the video
         * @param height the new height of the video
         */
        public void onVideoSizeChanged(AbstractMediaPlayer mp, int width, int height);
    }
    
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    
    /**
     * Seek to the given position
     * @param msec position in milliseconds
     * @throws IllegalStateException
     */
    void seekTo(int msec) throws IllegalStateException;
    int getDuration();
    int getCurrentPosition();
    
    int getVideoWidth();
    int getVideoHeight();
    
    void setLooping(boolean looping);
    boolean isLooping();
    
    boolean resume();
    boolean suspend();
    
    void setAudioStreamType(int streamtype);
    void setVolume(float leftVolume, float rightVolume);
    
    // Metadata available from streams
    boolean METADATA_ALL = false;
    boolean METADATA_UPDATE_ONLY = true;
    
    /**
     * Interface definition of a callback to be invoked when there
     * has been an error during an asynchronous operation.
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the MediaPlayer the error pertains to
         * @param what    the type of error that has occurred
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }
    
    void setOnErrorListener(OnErrorListener listener);
    
    public interface OnInfoListener
    {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the MediaPlayer the info pertains to.
         * @param what    the type of info or warning.
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(AbstractMediaPlayer mp, int what, int extra);
    }
    
    void setOnInfoListener(OnInfoListener listener);
    
    Metadata getMetadata(boolean update_only, boolean apply_filter);
    
    int setMetadataFilter(Set<Integer> allow, Set<Integer> block);
}
