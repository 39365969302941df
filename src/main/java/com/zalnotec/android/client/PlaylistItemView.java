package com.zalnotec.android.client;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.content.ArtworkRepository;
import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.Playlist;

public class PlaylistItemView extends RelativeLayout {

    private ArtworkRepository artworkRepository;
    private ContentItem contentItem;

    private ImageView artwork;
    private TextView title;
    private TextView author;
    private TextView duration;

    public PlaylistItemView(Context context) {
        super(context);
        this.artworkRepository = new ArtworkRepository(context);

        LayoutInflater.from(context).inflate(R.layout.view_playlist_item, this, true);
        artwork = (ImageView) findViewById(R.id.view_playlist_item_artwork);
        title = (TextView) findViewById(R.id.view_playlist_item_title);
        author = (TextView) findViewById(R.id.view_playlist_item_author);
        duration = (TextView) findViewById(R.id.view_playlist_item_duration);
    }

    public void setContentItem(ContentItem contentItem) {
        this.contentItem = contentItem;

        title.setText(contentItem.getName());
        author.setText(contentItem.getAuthor());
        duration.setText(contentItem.getDurationString());

        String artworkFileName = contentItem.getFileName(Constants.SMALL_IMAGE);
        if (artworkRepository.fileExists(contentItem.getRootContentId(), contentItem.getContentId(), artworkFileName)) {
            String filePath = artworkRepository.getFilePath(contentItem.getRootContentId(), contentItem.getContentId(), artworkFileName);
            artwork.setImageBitmap(BitmapFactory.decodeFile(filePath));
        }
    }

    public void onClicked() {
        MediaPlayerController.getInstance().playItem(contentItem, Playlist.getPlaylistItemFile(contentItem), null, true);
    }
}
