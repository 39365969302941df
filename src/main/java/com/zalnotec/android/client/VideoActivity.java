/*
 * Plays the first downloadable file of a cached content item on a surface view through the shared
 * MediaPlayerController instance. onCreate builds the cache and file repository and registers for
 * surface callbacks. onStart looks up the item by the intent's content id and resolves its local
 * file path, which surfaceCreated then passes to playItem with this activity registered as the
 * prepared listener. When the player is prepared, the surface is resized to the video's
 * proportions and a MediaController is attached; touches show it again. The home button and
 * onDestroy both stop playback.
 */
package com.zalnotec.android.client;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.zalnotec.android.client.huddersfieldtown.R;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentFile;
import com.zalnotec.android.content.ContentFileRepository;
import com.zalnotec.android.content.ContentItem;

public class VideoActivity extends BaseRtmServiceActivity implements SurfaceHolder.Callback, MediaPlayerWrapper.OnPreparedListener {

	private SurfaceView surface;
	private SurfaceHolder holder;
	private ContentItem contentItem;
	private ContentCache contentCache;
	private ContentFileRepository contentFileRepository;
	private String playablePath;
	private MediaController controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setupActionBar();
		
		contentCache = new ContentCache(getBaseContext(), getUserName());
		contentFileRepository = new ContentFileRepository(getBaseContext());
		
		surface = (SurfaceView)findViewById(R.id.surface_view_video);
		holder = surface.getHolder();
		holder.addCallback(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The content id is read from the launching intent's extras each time the activity starts.
		Long contentId = this.getIntent().getExtras().getLong(Constants.CONTENT_ID);
		if(contentId != null){
			ContentItem contentItem = contentCache.getContentItem(contentId);
			setContentItem(contentItem);
		}
	}
	
	/**
	 * Only the first file from getDownloadableFiles(false) is played; its local path comes from
	 * the root content id, the item's own id and the file name.
	 */
	private void setContentItem(ContentItem item){
		contentItem = item;
		
		ContentFile[] files = contentItem.getDownloadableFiles(false);
		ContentFile playable = files[0];
		playablePath = contentFileRepository.getFilePath(
				contentItem.getRootContentId(), 
				contentItem.getContentId(), 
				playable.getName());
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if(controller != null){
			controller.show();
		}
        return super.onTouchEvent(event);
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The action bar's up arrow is enabled only on API 11 and later, where getActionBar is
		// available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// The shared player is stopped before the screen closes, so playback does not carry
			// on.
			case android.R.id.home:
				MediaPlayerController.getInstance().stop();
				VideoActivity.this.finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The listener is added before playItem so that the prepare event reaches onPrepared.
		MediaPlayerController.getInstance().addOnPreparedListeners(this);  
		MediaPlayerController.getInstance().playItem(this.contentItem, this.playablePath, this.holder, false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
	
	@Override
	protected void onDestroy() {
		// Playback is stopped before the base class tears down the activity.
		MediaPlayerController.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public void onPrepared(MediaPlayerWrapper mediaPlayer) {
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		setFitToFillAspectRatio(mediaPlayer, videoWidth, videoHeight);
		// The controller is built on the first prepare only; later prepares only resize the
		// surface.
		if(controller == null){
			controller = new MediaController(this);
			controller.setMediaPlayer(MediaPlayerController.getInstance());
			controller.setAnchorView(surface);
			controller.setEnabled(true);	
			controller.show();
		}
	}
	
	/**
	 * Fits the video inside the surface by scaling along the tighter side; a 1080x1920 surface and
	 * a 1920x1080 video give ratios 0.5625 and 1.78, so it scales to width, giving 1080 by about
	 * 607.
	 */
	private void setFitToFillAspectRatio(MediaPlayerWrapper mediaPlayer, int mVideoWidth, int mVideoHeight){
		if(mediaPlayer != null) {
			// Get the dimensions of the surface
			int surfaceWidth = surface.getWidth();
			int surfaceHeight = surface.getHeight();

			// Get the dimensions of the video
			float videoWidth = mediaPlayer.getVideoWidth();
			float videoHeight = mediaPlayer.getVideoHeight();
			// The video sizes are floats, so these divisions keep their fractions.
			float widthRatio = surfaceWidth / videoWidth;
			float heightRatio = surfaceHeight / videoHeight;
			float videoProportion = videoWidth / videoHeight;
		
			// Get the SurfaceView layout parameters
			ViewGroup.LayoutParams lp = surface.getLayoutParams();
			if (widthRatio > heightRatio) {
				// Scale to height
				lp.width = (int) (surfaceHeight * videoProportion);
				lp.height = surfaceHeight;
			} else {
				// Scale to width
				lp.width = surfaceWidth;
				lp.height = (int) (surfaceWidth / videoProportion);
			}
			// Commit the layout parameters
			surface.setLayoutParams(lp);
		}
	}

}
