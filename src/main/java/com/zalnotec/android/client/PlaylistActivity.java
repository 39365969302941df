/*
 * Screen listing the current playlist, with now-playing artwork, title, author, a seek bar and
 * transport buttons. `onCreate` wires the views to the shared controllers and starts a background
 * task that reads the position once a second and posts it to the UI thread. Tapping a row makes
 * sure the controller uses the full playlist, then lets the row handle the click. Swiping a row
 * slides it off screen, and when the animation ends the item is removed from the playlist and
 * adapter; if it was playing, the next one starts. `onDestroy` cancels polling and unregisters
 * both listeners.
 */
package com.zalnotec.android.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotec.android.StringHelper;
import com.zalnotec.android.content.ArtworkRepository;
import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.Playlist;
import com.zalnotec.android.content.PlaylistController;

public class PlaylistActivity extends Activity implements MediaPlayerController.OnNowPlayingChangedListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener
{
	
	public static final int MSG_ANIMATION_REMOVE = 2;
    private MediaPlayerController mediaPlayerController;
    private PlaylistController playlistController;
    private PlaylistListViewAdapter adapter;

    private ListView playlistListView;

    private ImageView artworkView;

    private TextView currentPositionView;
    private TextView remainingView;
    private TextView titleView;
    private TextView authorView;

    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton playPauseButton;

    private SeekBar seekBar;

    private PlayStatePlayPauseButtonUpdater playStateUpdater;

    /**
     * Cancelled both on the Up button and in `onDestroy`.
     */
    private NowPlayingAsyncTask task;

    /**
     * The polling task loops while this is true; cancelling with interrupt also ends the loop,
     * through the exception it raises.
     */
    private Boolean shouldPoll = true;

    /**
     * Last position the user dragged to, in whole seconds, applied when the drag ends.
     */
    private int seekedProgress = 0;
    
    private SwipeDetector swipeDetector;
    

    /**
     * Positions come in milliseconds and are cut to whole seconds. For example, 125,400 ms played
     * of 300,000 gives current 125 and remaining 175. Zeros are pushed while nothing is loaded.
     */
    private class NowPlayingAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                while (shouldPoll)
                {
                    if (mediaPlayerController.getNowPlaying() != null)
                    {
                        int current = mediaPlayerController.getCurrentPosition() / 1000;
                        int duration = mediaPlayerController.getDuration() / 1000;
                        int remaining = duration - current;
                        updateNowPlayingPositions(current, remaining);
                    }
                    else
                    {
                        updateNowPlayingPositions(0, 0);
                    }

                    // `cancel(true)` interrupts this sleep; the catch-all then ends the task
                    // quietly.
                    Thread.sleep(1000);
                }
            }
            catch (Exception e)
            {
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setContentView(R.layout.activity_playlist);

        mediaPlayerController = MediaPlayerController.getInstance();
        playlistController = PlaylistController.getInstance();

        // The adapter is built from the playlist controller's current playlist as it stands now.
        ContentItem[] items = playlistController.getCurrentPlaylist().getItems();

        adapter = new PlaylistListViewAdapter(getBaseContext(), android.R.layout.simple_list_item_1, items);

        playlistListView = (ListView)findViewById(R.id.list_view_playlist_items);

        artworkView = (ImageView)findViewById(R.id.view_playlist_now_playing_artwork);
        currentPositionView = (TextView)findViewById(R.id.view_playlist_now_playing_position);
        remainingView = (TextView)findViewById(R.id.view_playlist_now_playing_remainder);
        titleView  = (TextView)findViewById(R.id.view_playlist_now_playing_title);
        authorView = (TextView)findViewById(R.id.view_playlist_now_playing_author);

        seekBar = (SeekBar)findViewById(R.id.view_playlist_now_playing_seek_bar);

        previousButton = (ImageButton)findViewById(R.id.view_playlist_previous_button);
        nextButton = (ImageButton)findViewById(R.id.view_playlist_next_button);
        playPauseButton = (ImageButton)findViewById(R.id.view_playlist_play_pause_button);

        // Polling only reads the controller, so it can start before the listeners below are
        // registered.
        this.task = new NowPlayingAsyncTask();

        this.task.execute();

        nextButton.setOnClickListener(new NextButtonOnClickListener());
        previousButton.setOnClickListener(new PreviousButtonOnClickListener());
        playPauseButton.setOnClickListener(new PlayPauseButtonOnClickListener());

        seekBar.setOnSeekBarChangeListener(this);
        
        playlistListView.setOnItemClickListener(this);

        playlistListView.setAdapter(adapter);

        playlistListView.invalidate();

        mediaPlayerController.addNowPlayingChangedListener(this);
        playStateUpdater = new PlayStatePlayPauseButtonUpdater(playPauseButton);
        // Registering immediately sets the button icon to the current state.
        mediaPlayerController.addPlayStateChangedListener(playStateUpdater);
        
        this.swipeDetector = new SwipeDetector();
        // The detector watches the list's touches, so `onItemClick` can ask whether the tap was a
        // swipe.
        this.playlistListView.setOnTouchListener(swipeDetector);
       
        // Fills the now-playing views for anything already playing when the screen opens.
        updateNowPlaying();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playlist, menu);
        return true;
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar()
    {
        // The Up arrow is only enabled on API 11 and later, where an action bar is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // Polling is cancelled before finishing so the loop stops touching this activity's
            // views.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                task.cancel(true);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return  handled;
    }

    private void updateNowPlaying()
    {
        onNowPlayingChanged(mediaPlayerController.getNowPlaying());
    }

    /**
     * Called from the background task, so view updates are posted to the UI thread. The seek bar
     * max is the duration in seconds, which makes its progress units seconds.
     */
    private void updateNowPlayingPositions(final int current, final int remaining)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                currentPositionView.setText(StringHelper.getDurationString(current));
                remainingView.setText(StringHelper.getDurationString(remaining));
                seekBar.setMax(current + remaining);
                seekBar.setProgress(current);
            }
        });
    }

    /**
     * Artwork is loaded from the repository's small image when that file exists and cleared
     * otherwise. A null item resets every view and disables seeking.
     */
    @Override
    public void onNowPlayingChanged(ContentItem contentItem)
    {
        if (contentItem != null)
        {
            Long rootContentId = contentItem.getRootContentId();
            Long contentId = contentItem.getContentId();
            String artworkFileName = contentItem.getFileName(Constants.SMALL_IMAGE);
            ArtworkRepository artworkRepository = new ArtworkRepository(getBaseContext());

            if (artworkRepository.fileExists(rootContentId, contentId, artworkFileName))
            {
                String artworkPath = artworkRepository.getFilePath(rootContentId, contentId, artworkFileName);
                Bitmap bitmap = BitmapFactory.decodeFile(artworkPath);
                artworkView.setImageBitmap(bitmap);
            }
            else
            {
                artworkView.setImageBitmap(null);
            }

            titleView.setText(contentItem.getName());
            authorView.setText(contentItem.getAuthor());
            seekBar.setEnabled(true);
        }
        else
        {
            artworkView.setImageBitmap(null);
            titleView.setText("");
            authorView.setText("");
            currentPositionView.setText("0:00");
            remainingView.setText("0:00");
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        this.task.cancel(true);
        mediaPlayerController.removeNowPlayingChangedListener(this);
        mediaPlayerController.removePlayStateChangedListener(playStateUpdater);
        super.onDestroy();
    }

    /**
     * Only user drags are recorded; the polling task's `setProgress` calls are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            this.seekedProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Seconds are converted to milliseconds, so 90 becomes a seek to 90,000.
        mediaPlayerController.seekTo(this.seekedProgress * 1000);
    }
    
	/**
	 * A swipe starts the removal animation. Otherwise, if the controller has no playlist or only a
	 * one-item System playlist, the full current playlist is installed before the row handles the
	 * click, so next and previous move through the whole list.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) 
	{		
		if (this.swipeDetector.swipeDetected())
		{
			Toast.makeText(getApplicationContext(), "SWIPE", Toast.LENGTH_SHORT).show();
			
			animateRemoveItem(position);
		}
		else
		{
			// Replace a single item playlist with the current playlist.
			Playlist currentPlaylist = MediaPlayerController.getInstance().getPlaylist();
	        if (currentPlaylist == null || currentPlaylist.getPlaylistType().equals(Playlist.PlaylistType.System))
	        {
	            currentPlaylist = PlaylistController.getInstance().getCurrentPlaylist();
	            MediaPlayerController.getInstance().setPlaylist(currentPlaylist);
	        }
			
			// The cast requires the adapter to build `PlaylistItemView` rows.
			PlaylistItemView itemView = (PlaylistItemView)v;		
			itemView.onClicked();
		}
	}
    
    /**
     * Slides the row horizontally after a 100 ms delay over 800 ms. The anticipate-overshoot curve
     * pulls back slightly first, and the listener removes the item once the slide ends.
     */
    private Animation getDeleteAnimation(float fromX, float toX, int position) 
    {

		// Create animation to slide viewed item off screen
		Animation animation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		animation.setStartOffset(100);
		animation.setDuration(800);
		animation.setAnimationListener(new DeleteAnimationListener(position));
		
		// Customize how the animation "feels" with an interpolator
		Interpolator interpolator = AnimationUtils.loadInterpolator(this,
				android.R.anim.anticipate_overshoot_interpolator);
		animation.setInterpolator(interpolator);
		return animation;
		
	}
    
    private void animateRemoveItem(final int position)
    {
    	runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Child views are indexed from the first visible row
            	View v = playlistListView.getChildAt(position - playlistListView.getFirstVisiblePosition());
            	// Moving from 0 to the row's own width slides it fully off the right edge.
            	v.startAnimation(getDeleteAnimation(0.0f, v.getWidth(), position));
            }
        });
    }
    
    
    /**
     * The steps run in this order: stop the item if it is playing, remove it from the stored
     * playlist, remove it from the adapter, point the controller at the updated playlist, then
     * advance if it had been playing.
     */
    private void removeItem(final int position)
    {
    	
    	runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
		    	// get the item to be removed
		    	ContentItem item = adapter.getItem(position);
		    	
		    	
		    	// check if the item being removed is currently playing
		    	Boolean wasPlaying = false;
		    	ContentItem nowPlaying = mediaPlayerController.getNowPlaying();    	
		    	// Items are matched by content id rather than by object identity.
		    	if(nowPlaying != null && nowPlaying.getContentId().equals(item.getContentId())){    		
		    		mediaPlayerController.stop();
		    		wasPlaying = true;
		    	}    
		    	
		    	
		    	// remove the item from the playlist
				Playlist playlist = playlistController.getCurrentPlaylist();
				playlist.removeItem(item);
				playlistController.setCurrentPlaylist(playlist);   
		    	
				
				// remove the item from the UI and notify changes
		    	adapter.remove(item);
				adapter.notifyDataSetChanged();		    	
		    	
		    	
				// Reset the current playlist to current
				mediaPlayerController.setPlaylist(PlaylistController.getInstance().getCurrentPlaylist());
				
		    	// if the item that was removed was playing, play the next one
		    	if(wasPlaying){
		    		mediaPlayerController.playNext();
		    	}		    	
            }
        });
    }
    
    

    /**
     * Carries the row position from the start of the swipe animation to the removal at its end.
     */
    public class DeleteAnimationListener implements Animation.AnimationListener 
    {
		private int position;
		
		public DeleteAnimationListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onAnimationEnd(Animation animation) 
		{
			removeItem(position);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) 
		{
			
		}

	}
    
		
}
