/*
 * Implements MediaPlayerWrapper over the imported com.melviza.mediaplayer MediaPlayer, so code
 * written against the interface can drive it the same way as the platform player. Each method
 * forwards to the one player held here. Each listener setter installs a private inner adapter that
 * turns the library callback into the interface callback, passing a new MelviZaMediaPlayerWrapper
 * around the player. Unlike AndroidMediaPlayerWrapper, the data source is passed on as a path
 * string, and the audio session id is a fixed value.
 */
package com.zalnotec.android.client;

import android.view.SurfaceHolder;

import com.melviza.mediaplayer.MediaPlayer;

import java.io.IOException;

public class MelviZaMediaPlayerWrapper implements MediaPlayerWrapper {

	/**
	 * Every forwarding method acts on this single player instance.
	 */
	private MediaPlayer mediaPlayer;
	
	public MelviZaMediaPlayerWrapper()
	{
		// The no-argument form creates a new library player, which this wrapper holds until
		// release.
		this(new MediaPlayer());
	}
	
	public MelviZaMediaPlayerWrapper(MediaPlayer mediaPlayer)
	{
		super();
		this.mediaPlayer = mediaPlayer;
	}
	
	@Override
	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mediaPlayer.setOnPreparedListener(new MelviZaOnPreparedListenerWrapper(onPreparedListener));
	}
	
	private class MelviZaOnPreparedListenerWrapper implements MediaPlayer.OnPreparedListener
	{
		private OnPreparedListener listener;
		public MelviZaOnPreparedListenerWrapper(OnPreparedListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// The callback gets a new wrapper around the same player, not the instance that
			// registered the listener.
			listener.onPrepared(new MelviZaMediaPlayerWrapper(MelviZaMediaPlayerWrapper.this.mediaPlayer));
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		mediaPlayer.setOnCompletionListener(new MelviZaOnCompletionListener(onCompletionListener));
	}
	
	private class MelviZaOnCompletionListener implements MediaPlayer.OnCompletionListener
	{
		private OnCompletionListener listener;
		public MelviZaOnCompletionListener(OnCompletionListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// The player passed to the callback is wrapped, so the listener only sees the
			// interface type.
			listener.onCompletion(new MelviZaMediaPlayerWrapper(mediaPlayer));
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mediaPlayer.setOnVideoSizeChangedListener(new MelviZaOnVideoSizeChangedListener(onVideoSizeChangedListener));
	}
	
	private class MelviZaOnVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener
	{
		private OnVideoSizeChangedListener listener;
		public MelviZaOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
		{
			this.listener = listener;
		}
		@Override
		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
			// Width and height are passed through exactly as the library reports them.
			listener.onVideoSizeChanged(new MelviZaMediaPlayerWrapper(mediaPlayer), width, height);
		}
	}
	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		mediaPlayer.setDisplay(sh);
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// No file is opened here. The path string goes straight to the library player, so any
		// error for a bad path comes from that player.
		mediaPlayer.setDataSource(path);
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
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
		// After release, wrappers already handed to listeners point at the same released player.
		mediaPlayer.release();
	}

	@Override
	public int getAudioSessionId() {
		// Always returns 0; the library player is never asked for a session id.
		return 0;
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
