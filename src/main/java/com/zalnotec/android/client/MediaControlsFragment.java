/*
 * Shows the title and author of the now-playing item with previous, next and play/pause buttons,
 * plus a button that opens the playlist screen. In onCreateView it registers itself for
 * now-playing changes and a PlayStatePlayPauseButtonUpdater for play-state changes on the
 * MediaPlayerController singleton. onDestroyView removes both registrations, so the singleton does
 * not keep calling into a destroyed view hierarchy. Now-playing changes flow through
 * onNowPlayingChanged into updateNowPlaying.
 */
package com.zalnotec.android.client;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnotec.android.content.ArtworkRepository;
import com.zalnotec.android.content.ContentFileRepository;
import com.zalnotec.android.content.ContentItem;

public class MediaControlsFragment extends Fragment implements MediaPlayerController.OnNowPlayingChangedListener{

    ArtworkRepository artworkRepository;
    ContentFileRepository contentFileRepository;
    
    ImageButton playlist;
    
    TextView title;
    TextView author;
    ImageButton nextButton;
    ImageButton previousButton;
    ImageButton playPauseButton;
    /**
     * Kept as a field so the same instance registered in onCreateView can be removed in
     * onDestroyView.
     */
    PlayStatePlayPauseButtonUpdater playStateUpdater;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        // Paired with the removal in onDestroyView; the fragment may be created and destroyed many
        // times while the controller lives on.
        MediaPlayerController.getInstance().addNowPlayingChangedListener(this);
        
        Context context = getActivity().getBaseContext();
        
        // Load our Image and File Repositories
        
        artworkRepository = new ArtworkRepository(context);
        contentFileRepository = new ContentFileRepository(context);

        // Inflate our view
        
        View view = inflater.inflate(R.layout.fragment_media_controls, container, false);
        
        // Grab access to our playlist button
        playlist = (ImageButton) view.findViewById(R.id.view_media_controls_playlist);
        playlist.setImageResource(R.drawable.ic_playlist_off);
        playlist.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Started from the fragment's activity, so no new-task flag is needed.
                Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
                startActivity(playlistIntent);
            }
        });
        
        
        // Grab access to the title and author
        title = (TextView) view.findViewById(R.id.view_media_controls_title);
        author = (TextView) view.findViewById(R.id.view_media_controls_author);
        
        // Setup the previous and next buttons
        previousButton = (ImageButton) view.findViewById(R.id.view_media_controls_previous);
        nextButton = (ImageButton) view.findViewById(R.id.view_media_controls_next);
        
        previousButton.setOnClickListener(new PreviousButtonOnClickListener());
        nextButton.setOnClickListener(new NextButtonOnClickListener());
        
        // Setup the play pause button which gets a bit more complicated
        playPauseButton = (ImageButton) view.findViewById(R.id.view_media_controls_play_pause);
        playPauseButton.setOnClickListener(new PlayPauseButtonOnClickListener());
        
        // Wraps the play/pause button and is registered with the controller for play-state
        // changes.
        playStateUpdater = new PlayStatePlayPauseButtonUpdater(playPauseButton);
        MediaPlayerController.getInstance().addPlayStateChangedListener(playStateUpdater);
        
        // Show whatever is currently playing
        
        updateNowPlaying(MediaPlayerController.getInstance().getNowPlaying());
        
        // Return our inflated view
        
        return view;
        
    }
    
    /**
     * A null item clears both labels rather than leaving the previous item's text in place.
     */
    private void updateNowPlaying(ContentItem contentItem){
        
        if (contentItem != null){
            
            title.setText(contentItem.getName());
            author.setText(contentItem.getAuthor());
            
        } else {
            title.setText("");
            author.setText("");
        }
        
    }

    /**
     * Removes both listeners added in onCreateView before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        MediaPlayerController.getInstance().removeNowPlayingChangedListener(this);
        MediaPlayerController.getInstance().removePlayStateChangedListener(playStateUpdater);
        super.onDestroyView();
    }

    @Override
    public void onNowPlayingChanged(ContentItem contentItem) {
        updateNowPlaying(contentItem);
    }

}
