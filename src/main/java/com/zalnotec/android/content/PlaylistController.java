/*
 * Holds one lazily created shared instance that keeps the current playlist, which starts as an
 * empty Playlist, and notifies registered listeners whenever setCurrentPlaylist replaces it.
 */
package com.zalnotec.android.content;

import java.util.ArrayList;

public class PlaylistController {

    private static PlaylistController instance = null;
    /**
     * Registering the same listener twice stores it twice, so it is notified twice, and each
     * remove call drops one copy.
     */
    private static ArrayList<OnCurrentPlaylistChangedListener> onCurrentPlaylistChangedListeners = new ArrayList<OnCurrentPlaylistChangedListener>();
    private Playlist currentPlaylist = new Playlist();

    public static PlaylistController getInstance() {
        if(instance == null) {
            instance = new PlaylistController();
        }
        return instance;
    }

    private PlaylistController() {}

    public Playlist getCurrentPlaylist() { return currentPlaylist; }
    public void setCurrentPlaylist(Playlist value) {
        currentPlaylist=value;
        // Listeners run after the field is assigned, so getCurrentPlaylist called inside a
        // callback already returns the new playlist.
        this.onCurrentPlaylistChanged(value);
    }

    public void addOnCurrentPlaylistChangedListener(OnCurrentPlaylistChangedListener listener) {
        this.onCurrentPlaylistChangedListeners.add(listener);
    }
    public void removeOnCurrentPlaylistChangedListener(OnCurrentPlaylistChangedListener listener) {
        this.onCurrentPlaylistChangedListeners.remove(listener);
    }

    private ArrayList<OnCurrentPlaylistChangedListener> getOnCurrentPlaylistChangedListeners() {
        // Notification loops over this copy, so a listener may add or remove listeners during the
        // callback without disturbing the iteration.
        return (ArrayList<OnCurrentPlaylistChangedListener>) onCurrentPlaylistChangedListeners.clone();
    }

    private void onCurrentPlaylistChanged(Playlist currentPlaylist) {
        for(OnCurrentPlaylistChangedListener listener: getOnCurrentPlaylistChangedListeners()) {
            listener.OnCurrentPlaylistChanged(currentPlaylist);
        }
    }

}
