/*
 * Shows one content item as a row with its name, author, artwork, file size, duration and an
 * action button, and keeps that row in step with downloads, playback and the current playlist.
 * setContentItem fills the widgets and requests missing artwork. It then derives three states from
 * the content file repository, the media player controller and the current playlist: download
 * state, now-playing state and playlist state. While the view is attached to a window it listens
 * for download completion, progress and cancellation and for now-playing and playlist changes, and
 * it re-derives the matching state on each event. A click on the row views the item's children,
 * plays the item or downloads it, while a click on the action button toggles the playlist or
 * downloads.
 */
package com.zalnotec.android.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.content.ArtworkRepository;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentFile;
import com.zalnotec.android.content.ContentFileRepository;
import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.OnCurrentPlaylistChangedListener;
import com.zalnotec.android.content.Playlist;
import com.zalnotec.android.content.PlaylistController;
import com.zalnotec.android.content.RepositoryDownloadCancelledListener;
import com.zalnotec.android.content.RepositoryFileDownloadProgressedListener;
import com.zalnotec.android.content.RepositoryFileDownloadedListener;

import java.io.File;

/**
 * One instance serves as the click listener for its own action button and as the listener for
 * every repository, player and playlist callback it implements, so all events land on the same
 * object and its fields.
 */
@SuppressLint("DefaultLocale")
public class HorizontalContentItemView extends RelativeLayout
implements  View.OnClickListener,
            RepositoryFileDownloadedListener,
            RepositoryFileDownloadProgressedListener,
            RepositoryDownloadCancelledListener,
            MediaPlayerController.OnNowPlayingChangedListener,
            OnCurrentPlaylistChangedListener,
            View.OnAttachStateChangeListener{
    
    private LayoutInflater inflater;
    private View horizontalContentItemView;
    
    // Repositories
    
    private ArtworkRepository artworkRepository;
    private ContentFileRepository contentFileRepository;
    
    // ContentItem Info
    
    private String artworkFileName;
    
    /**
     * Null until setContentItem runs; the progress and cancel callbacks check for null before
     * using it.
     */
    private ContentItem contentItem;
    
    // Content Widgets
    
    private ImageButton action;
    private ImageView artwork;
    private TextView author;
    private TextView title;
    private TextView size;
    private TextView length;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Cached result of the last playlist check, set by updatePlaylistState and togglePlaylist;
     * togglePlaylist reads it to choose between removing and adding.
     */
    private Boolean isInPlaylist;
    /**
     * True only when the counted children in the current playlist equal the child count, as
     * computed in updatePlaylistState.
     */
    private Boolean areChildrenInPlaylist;

    public HorizontalContentItemView(Context context) {
        super(context);
        
        // Each row builds its own repository instances, and the listeners below are registered on
        // these instances.
        this.artworkRepository = new ArtworkRepository(context);
        this.contentFileRepository = new ContentFileRepository(context);
        
        
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflating with attachToRoot true adds the layout's views as children of this view and
        // returns this view itself, so horizontalContentItemView is this object.
        horizontalContentItemView = inflater.inflate(R.layout.view_horizontal_content_item, this, true);
        
        action = (ImageButton) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_action);
        action.setFocusable(false);
        action.setOnClickListener(this);
        
        artwork = (ImageView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_artwork);
        
        author = (TextView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_author);
        title = (TextView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_title);
        
        size = (TextView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_size);
        length = (TextView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_length);
        
        progressBar = (ProgressBar) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_progress_bar);
        // The progress widgets stay hidden until setDownloading shows them.
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        
        progressText = (TextView) horizontalContentItemView.findViewById(R.id.view_horizontal_content_item_progress_text);
        progressText.setVisibility(TextView.INVISIBLE);
        
        isInPlaylist = false;
        areChildrenInPlaylist = false;

        
        
    }
    
    /**
     * Removes every registration made in onAttachedToWindow; without this the singleton
     * controllers and the repositories would keep calling a row that is off screen.
     */
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        this.artworkRepository.removeOnRepositoryFileDownloadedListener(this);
        this.contentFileRepository.removeOnRepositoryFileDownloadedListener(this);
        this.contentFileRepository.removeOnRepositoryFileDownloadProgressedListener(this);
        this.contentFileRepository.removeOnRepositoryDownloadCancelledListener(this);
        MediaPlayerController.getInstance().removeNowPlayingChangedListener(this);
        PlaylistController.getInstance().removeOnCurrentPlaylistChangedListener(this);
    }
    
    /**
     * Must stay symmetric with onDetachedFromWindow, since the same view can be attached and
     * detached repeatedly.
     */
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        this.artworkRepository.addOnRepositoryFileDownloadedListener(this);
        this.contentFileRepository.addOnRepositoryFileDownloadedListener(this);
        this.contentFileRepository.addOnRepositoryFileDownloadProgressedListener(this);
        this.contentFileRepository.addOnRepositoryDownloadCancelledListener(this);
        MediaPlayerController.getInstance().addNowPlayingChangedListener(this);
        PlaylistController.getInstance().addOnCurrentPlaylistChangedListener(this);
    }
    
    /**
     * Order matters here: contentItem is assigned before loadContentItemChildren reads it,
     * children are loaded before updatePlaylistState counts them, and artworkFileName is set
     * before the request so onRepositoryFileDownloaded can recognise the artwork by name.
     */
    public void setContentItem(ContentItem contentItem) {
        
        // Clear Progress Indicators
        progressText.setText("");
        
        
        // Load required resources
        this.contentItem = contentItem;

        // Load the item's children if they are not already loaded.
        loadContentItemChildren();

        // Also serves in the repository callbacks to tell artwork files apart from content files.
        artworkFileName = contentItem.getFileName(Constants.SMALL_IMAGE);
        
        // Set our basic information
        title.setText(contentItem.getName());
        author.setText(contentItem.getAuthor());
        
        // If we already have the image, load it.  If not request it
        if(!artworkRepository.fileExists(contentItem.getRootContentId(), contentItem.getContentId(), artworkFileName)){
            // The file arrives later through onRepositoryFileDownloaded, which calls setArtwork
            // when the file name matches artworkFileName.
            artworkRepository.requestFile(contentItem.getRootContentId(), contentItem.getContentId(), artworkFileName,0L);
        }else{
            String filePath = artworkRepository.getFilePath(contentItem.getRootContentId(), contentItem.getContentId(), artworkFileName);
            setArtwork(filePath);
        }
        
        // Set our size and length;
        size.setText(contentItem.getFileSizeString());
        length.setText(contentItem.getDurationString());
        
        updateDownloadState();
        updateNowPlayingState();
        updatePlaylistState();

        
    }
    

    /**
     * Leaves the action icon unchanged; updatePlaylistState sets it to the playlist on or off icon
     * afterwards.
     */
    private void setDownloaded() {
        progressText.setVisibility(TextView.INVISIBLE);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        action.setVisibility(ImageButton.VISIBLE);
    }
    
    private void setNotDownloaded(){
        action.setVisibility(ImageButton.VISIBLE);
        action.setImageResource(R.drawable.ic_download);
        progressText.setVisibility(TextView.INVISIBLE);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
    }
    
    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
     * image view empty.
     */
    private void setArtwork(String filePath){
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        artwork.setImageBitmap(bitmap);
    }
    
    /**
     * The percentage is truncated for both the bar and the label, so 42.9 shows as 42.
     */
    private void setDownloadProgress(Double percent) { 
        progressBar.setProgress(percent.intValue());
        progressText.setText("" + percent.intValue());
    }
    
    /**
     * Hiding the action button while a download runs prevents a second download or toggle from
     * this row.
     */
    private void setDownloading(){
        progressText.setVisibility(TextView.VISIBLE);
        progressText.setText("");
        progressBar.setVisibility(TextView.VISIBLE);       
        action.setVisibility(ImageButton.INVISIBLE);
    }
    
    /**
     * The downloaded check comes first, so an item whose files all exist shows as downloaded even
     * if the repository still records a request for one of them.
     */
    private void updateDownloadState(){
        
        if(this.isDownloaded()){
            setDownloaded();
            updatePlaylistState();
        } else if (this.isDownloading()){
            setDownloading();
        } else {
            setNotDownloaded();
        }
        
    }
    
    /**
     * Children are read from a ContentCache by using this item's content id as the root content
     * id, and the lookup is skipped once children are marked loaded.
     */
    private void loadContentItemChildren(){
        if (!contentItem.hasLoadedChildren()){
            ContentCache contentCache = new ContentCache(getContext(),"");
            ContentItem[] children = contentCache.getContentByRootContentId(contentItem.getContentId());
            contentItem.setChildren(children);
        }
    }
    
    private void updateNowPlayingState(){
        onNowPlayingChanged(MediaPlayerController.getInstance().getNowPlaying());
    }
    
    /**
     * Acts only when every file is on disk; otherwise the icon set by setNotDownloaded or
     * setDownloading stays. The item counts as in the playlist when it is in the playlist itself
     * or when all its children are. For example, with 3 children and 2 of them in the playlist,
     * areChildrenInPlaylist is false, and isInPlaylist is true only if the parent item itself was
     * added.
     */
    private void updatePlaylistState(){
        if (isDownloaded()){
            isInPlaylist = false;
            
            Playlist currentPlaylist = PlaylistController.getInstance().getCurrentPlaylist();
            
            if(contentItem.hasChildren()){
                
                Integer childrenInPlaylist = 0;
                
                for(ContentItem child : contentItem.getChildren()){
                    if(currentPlaylist.isInPlaylist(child)) childrenInPlaylist++;
                }

                areChildrenInPlaylist = childrenInPlaylist.equals(contentItem.getChildCount());
                if(areChildrenInPlaylist) isInPlaylist = true;
                
            } 
            
            if (currentPlaylist.isInPlaylist(contentItem)) isInPlaylist = true;
            
            if(isInPlaylist){
                action.setImageResource(R.drawable.ic_playlist_on);
            } else { 
                action.setImageResource(R.drawable.ic_playlist_off);
            }
            
        }       
    }
    
    /**
     * Requests only the files not already on disk and passes each file's length as its expected
     * size; progress and completion come back through the repository callbacks.
     */
    public void downloadContent(){
        
        // Clear Progress
        progressText.setText("");
        
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){
            
            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                String fileName = items[i].getName();
                Long contentId = items[i].getContentId();
                
                
                if (!contentFileRepository.fileExists(rootContentId, contentId, fileName)){
                    contentFileRepository.requestFile(rootContentId, contentId , fileName, items[i].getLength().longValue());                  
                }
                
            }
        }
    }
    
    /**
     * True only when the file list is non-empty and every file exists; an empty list counts as not
     * downloaded. The loop checks every file even after a missing one is found, which does not
     * change the result.
     */
    public Boolean isDownloaded(){
        
        Boolean isNotDownloaded = false;
        
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){

            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                Long contentId = items[i].getContentId();
                String fileName = items[i].getName();
                
                if (!contentFileRepository.fileExists(rootContentId, contentId, fileName)){
                    isNotDownloaded = true;
                }       
            }
        } else {
            
            isNotDownloaded = true;
            
        }
        
        return !isNotDownloaded;
    }
    
    /**
     * True as soon as one file exists; an empty list gives false.
     */
    public Boolean hasDownloadedFiles(){
              
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){
            
            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                Long contentId = items[i].getContentId();
                String fileName = items[i].getName();
                
                if (contentFileRepository.fileExists(rootContentId, contentId, fileName)){
                    return true;
                }       
            }
        }
  
        return false;
    }
    
    /**
     * True if the repository reports a request for any one of the item's files.
     */
    public Boolean isDownloading(){
        
        Boolean isDownloading = false;
        
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){

            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                String fileName = items[i].getName();
                
                Long contentId = items[i].getContentId();
                
                if (contentFileRepository.hasBeenRequested(rootContentId, contentId , fileName)){
                    isDownloading = true;
                }           
            }
        }
        
        return isDownloading;
    }
    
    
    /**
     * Playback is stopped before the files are deleted when the now-playing item has this item's
     * content id. Afterwards only the item itself is removed from the playlist, not its children,
     * and the row is refreshed.
     */
    public void removeDownloadedFiles(){
        
        ContentItem nowPlaying = MediaPlayerController.getInstance().getNowPlaying();
        if (nowPlaying != null && nowPlaying.getContentId().equals(contentItem.getContentId())) MediaPlayerController.getInstance().stop();
        
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){
            
            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                Long contentId = items[i].getContentId();
                String fileName = items[i].getName();
                
                contentFileRepository.removeDownloadedFile(rootContentId, contentId , fileName);
            }
        }
        
        Playlist currentPlaylist = PlaylistController.getInstance().getCurrentPlaylist();
        
        if(currentPlaylist.isInPlaylist(contentItem)) currentPlaylist.removeItem(contentItem);
        
        updateDownloadState();
        
    }
    
    /**
     * Cancels the request for each file and then refreshes the row; the cancel callback also
     * refreshes it again later.
     */
    public void cancelDownload(){
        
        ContentFile[] items = contentItem.getDownloadableFiles(true);
        
        if (items.length > 0){
            
            Long rootContentId = contentItem.getRootContentId();
            
            for (int i = 0; i < items.length; i++){
                
                Long contentId = items[i].getContentId();
                String fileName = items[i].getName();
                
                contentFileRepository.cancelDownloadRequest(rootContentId, contentId, fileName);
            }
        }
        
        updateDownloadState();
        
    }
    

    /**
     * Chooses by priority: an item with children opens its children, a downloaded item plays, and
     * anything else starts downloading.
     */
    public void onClicked(){
        
        
        performContentItemAction(
                
                contentItem.hasChildren() ? ContentItemAction.ViewChildren :
                
                isDownloaded() ? ContentItemAction.Play :      
                
                ContentItemAction.Download);
    }
    
    enum ContentItemAction{
        Download,
        TogglePlaylist,
        Play,
        ViewChildren
    }
    
    private void performContentItemAction(ContentItemAction action){
        
        switch (action){
        
            case Download:
                downloadContent();
                // Switches the row to the downloading look at once instead of waiting for the
                // first progress event.
                setDownloading();
                break;
            case TogglePlaylist:
                togglePlaylist();
                break;
            case Play:
                playContent();
                break;
            case ViewChildren:
                viewChildContentItems();
            
        }
    }
    
    /**
     * Items from the "Videos" store open VideoActivity with the content id; any other item plays
     * its first downloadable file through the media player controller.
     */
    private void playContent(){
        
        if(this.contentItem.getStore().equals("Videos")){
            
            Context context = getContext();
            Intent videoIntent = new Intent(context, VideoActivity.class);
            videoIntent.putExtra(Constants.CONTENT_ID, contentItem.getContentId());
            // Needed because getContext() may not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(videoIntent);
            
        } else {
            
            ContentFile[] files = contentItem.getDownloadableFiles(false);
            
            if (files != null && files.length > 0){
                
                ContentFile playable = files[0];
                
                // The file is looked up by its name alone, unlike fileExists, which also takes the
                // root and content ids.
                File playablePath = contentFileRepository.getFile(playable.getName());
                
                MediaPlayerController.getInstance().playItem(contentItem, playablePath.getPath(), null, false);
                
            }
            
        }
    }
    
    /**
     * Removal takes out the item and, when all children were in the playlist, each child. Adding
     * requires a downloaded item: the item itself is added only if it has files of its own, and
     * children are added while skipping those already present.
     */
    private void togglePlaylist(){
        
        Playlist currentPlaylist = PlaylistController.getInstance().getCurrentPlaylist();
        
        if (isInPlaylist){
            
            if(currentPlaylist.isInPlaylist(this.contentItem)){
                currentPlaylist.removeItem(this.contentItem);
                isInPlaylist = false;
            }
            
            if(this.areChildrenInPlaylist){
                 for(ContentItem child : this.contentItem.getChildren()) {
                     if (currentPlaylist.isInPlaylist(child)) currentPlaylist.removeItem(child);
                 }
                 isInPlaylist = false;
                 areChildrenInPlaylist = false;
            }
            
            
        } else {
            if(isDownloaded()){
                
                ContentFile[] files = contentItem.getDownloadableFiles(false);
               
                if(files.length > 0){
                    currentPlaylist.addItem(this.contentItem);
                    isInPlaylist = true;
                }
                
                if(this.contentItem.hasChildren()){
                    for(ContentItem child : this.contentItem.getChildren()){
                        if(!currentPlaylist.isInPlaylist(child))  currentPlaylist.addItem(child);
                    }
                    
                    isInPlaylist = true;
                    areChildrenInPlaylist = true;
                }
                
            }
        }
        
        // Hands the modified playlist back to the controller as the current playlist.
        PlaylistController.getInstance().setCurrentPlaylist(currentPlaylist);
        
        // Re-derives both flags from the playlist contents, so the flags set above are only
        // provisional.
        updatePlaylistState();
        
    }
    
    private void viewChildContentItems(){
       
        Context context = getContext();
        Intent contentItemIntent = new Intent(context, ContentItemActivity.class);
        contentItemIntent.putExtra(Constants.CONTENT_ID, contentItem.getContentId());
        contentItemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(contentItemIntent);
        
    }

    /**
     * Only the action button is wired to this listener; row clicks reach onClicked by another
     * path.
     */
    @Override
    public void onClick(View view) {
        
        final int id = view.getId();
        
        if(id == R.id.view_horizontal_content_item_action){
            onActionClicked();
        }
        
    }
    
    private void onActionClicked(){      
        // While a download is in progress the action button is invisible, so in practice this runs
        // only in the downloaded or not-downloaded states.
        performContentItemAction(isDownloaded() ? ContentItemAction.TogglePlaylist : ContentItemAction.Download);
    }

    /**
     * Reacts only to events for this item's root id, for this item or one of its children, and for
     * a file other than the artwork. The percentage covers the whole item and is computed on the
     * calling thread, and post hands the widget update to the UI thread.
     */
    @Override
    public void onRepositoryFileDownloadProgressed(Long rootId, Long contentId, String fileName) {
        
        if(contentItem != null){
            
            Boolean isChild = contentItem.isChild(contentId);

            if ( contentItem.getRootContentId().equals(rootId.longValue()) &&
               ( contentItem.getContentId().equals(contentId.longValue()) || isChild ) && 
                 !fileName.equals(artworkFileName) ){

                final double percent  = contentFileRepository.calculatePercentage(contentItem);

                post(new Runnable(){

                    @Override
                    public void run() {
                        setDownloadProgress(percent);
                    }

                });

            }

        }

    }

    @Override
    public void onRepositoryDownloadCancelled(Long rootId, Long contentId, String fileName) {
        // Any cancellation under the same root id triggers a refresh, whatever its content id or
        // file name.
        if(contentItem != null && contentItem.getRootContentId().equals(rootId)){
            post(new Runnable(){
                @Override
                public void run() {
                    updateDownloadState();
                }
            });
        }
    }

    @Override
    public void onRepositoryFileDownloaded(Long rootId, Long contentId, String fileName, String filePath) {
        
        // An artwork download only updates the image; a content file for this item or one of its
        // children re-derives the download state.
        if(contentItem.getRootContentId().equals(rootId.longValue())){
            if(artworkFileName.equals(fileName)){
                setArtwork(filePath);
            } else {
                if(contentItem.getContentId().equals(contentId) || contentItem.isChild(contentId)){
                    updateDownloadState();
                }
            }
            
        }
        
       
        
    }

    @Override
    public void onNowPlayingChanged(ContentItem nowPlayingItem) {
       
        // The row is highlighted when the now-playing item has this item's content id; any other
        // item or null restores the normal background.
        if (nowPlayingItem != null && nowPlayingItem.getContentId().equals(contentItem.getContentId())){
            horizontalContentItemView.setBackgroundColor(getResources().getColor(R.color.content_item_now_playing_background_color));
        } else {
            horizontalContentItemView.setBackgroundColor(getResources().getColor(R.color.content_item_background_color));
        }
        
    }

    @Override
    public void OnCurrentPlaylistChanged(Playlist playlist) {
        // Any playlist change re-derives the playlist flags and icon, so rows for the same item
        // stay consistent.
        updatePlaylistState();     
    }

    /**
     * Both attach-state callbacks only write debug log lines.
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        Log.d("Horizontal ContentItem View", "attached to window");
        
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.d("Horizontal ContentItem View", "detached from window");
        
    }
    
    
    


}
