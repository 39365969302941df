/*
 * Stand-in for the SDK's native media player, whose library cannot be had here. It hands playback
 * to android.media.MediaPlayer and keeps the few extras (speed, audio track) itself.
 */
package com.melviza.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.melviza.playready.LibraryLoader;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class MediaPlayer {

    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }
    public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }
    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }
    public interface OnSeekCompleteListener { void onSeekComplete(MediaPlayer mp); }
    public interface OnVideoSizeChangedListener { void onVideoSizeChanged(MediaPlayer mp, int width, int height); }
    public interface OnErrorListener { boolean onError(MediaPlayer mp, int what, int extra); }
    public interface OnInfoListener { boolean onInfo(MediaPlayer mp, int what, int extra); }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private int speed = 100;

    public static void loadLibrary() {
        LibraryLoader.loadLibrary();
    }

    public void setDisplay(SurfaceHolder sh) { player.setDisplay(sh); }

    public void setDataSource(Context context, Uri uri) throws IOException { player.setDataSource(context, uri); }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    public void setDataSource(String path) throws IOException { player.setDataSource(path); }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        player.setDataSource(path, headers);
    }

    public void setDataSource(FileDescriptor fd) throws IOException { player.setDataSource(fd); }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        player.setDataSource(fd, offset, length);
    }

    public void prepare() throws IOException { player.prepare(); }
    public void prepareAsync() { player.prepareAsync(); }
    public void start() { player.start(); }
    public void stop() { player.stop(); }
    public void pause() { player.pause(); }
    public void reset() { player.reset(); }
    public void release() { player.release(); }

    public void setWakeMode(Context context, int mode) { player.setWakeMode(context, mode); }
    public void setScreenOnWhilePlaying(boolean screenOn) { player.setScreenOnWhilePlaying(screenOn); }
    public int getVideoWidth() { return player.getVideoWidth(); }
    public int getVideoHeight() { return player.getVideoHeight(); }
    public boolean isPlaying() { return player.isPlaying(); }
    public void seekTo(int msec) { player.seekTo(msec); }
    public int getCurrentPosition() { return player.getCurrentPosition(); }
    public int getDuration() { return player.getDuration(); }
    public void setAudioStreamType(int streamtype) { player.setAudioStreamType(streamtype); }
    public void setLooping(boolean looping) { player.setLooping(looping); }
    public boolean isLooping() { return player.isLooping(); }
    public void setVolume(float leftVolume, float rightVolume) { player.setVolume(leftVolume, rightVolume); }

    /** The stand-in reads no stream metadata. */
    public Metadata getMetadata(boolean updateOnly, boolean applyFilter) { return null; }
    public int setMetadataFilter(Set<Integer> allow, Set<Integer> block) { return 0; }

    /** Suspending and resuming a stream is the native player's; the stand-in cannot. */
    public boolean suspend() { return false; }
    public boolean resume() { return false; }

    public String getPlaybackStatistics() {
        return "position=" + getCurrentPosition() + "ms, duration=" + getDuration() + "ms, speed=" + speed;
    }

    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }

    /** Track name to language, one entry a track the Android player reports. */
    public Hashtable<String, String> getAudioTracksAndLanguages() {
        Hashtable<String, String> tracks = new Hashtable<String, String>();
        android.media.MediaPlayer.TrackInfo[] infos = player.getTrackInfo();
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (infos[i].getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                tracks.put(String.valueOf(i), infos[i].getLanguage());
            }
        }
        return tracks;
    }

    public void setAudioTrack(String name) {
        player.selectTrack(Integer.parseInt(name));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            public void onPrepared(android.media.MediaPlayer mp) { listener.onPrepared(MediaPlayer.this); }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            public void onCompletion(android.media.MediaPlayer mp) { listener.onCompletion(MediaPlayer.this); }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) { listener.onBufferingUpdate(MediaPlayer.this, percent); }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(android.media.MediaPlayer mp) { listener.onSeekComplete(MediaPlayer.this); }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(MediaPlayer.this, width, height);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) { return listener.onError(MediaPlayer.this, what, extra); }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) { return listener.onInfo(MediaPlayer.this, what, extra); }
        });
    }
}
