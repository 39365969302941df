/*
 * Adapts the platform android.media.MediaPlayer to the MediaPlayerWrapper interface, forwarding
 * each call to the one player it holds. Each listener setter wraps the caller's callback in a
 * private inner adapter. The adapter receives the platform callback and hands the caller a new
 * wrapper around the player, so listeners only deal with the MediaPlayerWrapper type. The platform
 * player still enforces its own call order: set the data source, then prepare, then start.
 */
package com.zalnotec.android.client;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;

public class AndroidMediaPlayerWrapper implements MediaPlayerWrapper {

	private MediaPlayer mediaPlayer;
	
	public AndroidMediaPlayerWrapper()
	{
		// The no-argument form creates a new platform player, and this wrapper then holds it until
		// release.
		this(new MediaPlayer());
	}
	
	public AndroidMediaPlayerWrapper(MediaPlayer mediaPlayer)
	{
		super();
		this.mediaPlayer = mediaPlayer;
	}
	
	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mediaPlayer.setOnPreparedListener(new AndroidOnPreparedListenerWrapper(onPreparedListener));
	}
	
	private class AndroidOnPreparedListenerWrapper implements MediaPlayer.OnPreparedListener
	{
		private OnPreparedListener listener;
		public AndroidOnPreparedListenerWrapper(OnPreparedListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// Each callback builds a new wrapper, so the listener receives a different object from
			// the one that registered it, though both drive the same player.
			listener.onPrepared(new AndroidMediaPlayerWrapper(AndroidMediaPlayerWrapper.this.mediaPlayer));
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		mediaPlayer.setOnCompletionListener(new AndroidOnCompletionListener(onCompletionListener));
	}
	
	private class AndroidOnCompletionListener implements MediaPlayer.OnCompletionListener
	{
		private OnCompletionListener listener;
		public AndroidOnCompletionListener(OnCompletionListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// The player passed to the callback is wrapped, so completion is reported through the
			// interface type.
			listener.onCompletion(new AndroidMediaPlayerWrapper(mediaPlayer));
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mediaPlayer.setOnVideoSizeChangedListener(new AndroidOnVideoSizeChangedListener(onVideoSizeChangedListener));
	}
	
	private class AndroidOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener
	{
		private OnVideoSizeChangedListener listener;
		public AndroidOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
			// Width and height are passed through unchanged, in pixels as reported by the platform
			// player.
			listener.onVideoSizeChanged(new AndroidMediaPlayerWrapper(mediaPlayer), width, height);
		}
	}
	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		mediaPlayer.setDisplay(sh);
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// The file is opened here, and its descriptor, not its path, goes to the player. A missing
		// file throws FileNotFoundException before the player is touched.
		FileInputStream fis = new FileInputStream(path);
		try {
			mediaPlayer.setDataSource(fis.getFD());
		} finally {
			// The stream is closed in finally, whether or not setDataSource succeeded.
			fis.close();
		}
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		// The platform prepare is synchronous and blocks the calling thread until the source is
		// ready.
		mediaPlayer.prepare();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
	}

	@Override
	public void release() {
		// After release the shared player can't be used again, including through any wrappers
		// already handed to listeners.
		mediaPlayer.release();
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	@Override
	public int getCurrentPosition() {
		// Positions and durations are in milliseconds, the same unit seekTo takes.
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

}
