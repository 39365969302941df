/*
 * Checks how the MediaPlayerController singleton moves through a playlist when the media player
 * finishes each item. Robolectric's shadow player is given a fixed duration for every source, so
 * moving the main looper clock forward plays each track to its end without any real audio. The
 * playlist holds tracks 101 and 103. A now-playing listener records every change. The test checks,
 * in order, that playback advances to the next playlist item, that the end of the list clears now
 * playing and pauses, and that previous or next called after the end starts again at the first
 * item.
 */
package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    @Test
    public void completionPlaysTheNextItemThenEndsThePlaylistAndNextOrPreviousRestartsIt() throws Exception {
        // Both singletons must be cleared before getInstance below, or a controller and playlist
        // left by an earlier test would carry over.
        Seed.resetPlayback();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // so a track completes after 1000 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Seed.album();
        Playlist playlist = new Playlist();
        for (ContentItem track : new ContentCache(Seed.context(), "ann@example.com").getContentByRootContentId(100L)) {
            // Track 102 is left out, so the move to 103 shows that the next item comes from the
            // playlist and not from the album order.
            if (track.getContentId() != 102) playlist.addItem(track);
            new File(Seed.context().getFilesDir(), "track" + track.getContentId() + ".mp3").createNewFile();
        }
        ArrayList<ContentItem> changes = new ArrayList<ContentItem>();
        MediaPlayerController controller = MediaPlayerController.getInstance();
        // By the end of the playlist this list holds three entries, the last of them null.
        controller.addNowPlayingChangedListener(changes::add);
        controller.setPlaylist(playlist);

        controller.playItem(playlist.getItems()[0], Playlist.getPlaylistItemFile(playlist.getItems()[0]), null, true);
        // idle() runs the work already posted to the main looper without moving the clock, so the
        // first track starts but cannot finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.Playing, controller.getPlayState());

        // 1100 ms passes the 1000 ms end of 101 with room to spare, so exactly one completion
        // happens and 103 starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Long.valueOf(103), controller.getNowPlaying().getContentId());
        assertEquals(PlayState.Playing, controller.getPlayState());

        // The second completion is on the last item and no repeat mode is set, so now playing
        // becomes null and the state is Paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(controller.getNowPlaying());
        assertEquals(PlayState.Paused, controller.getPlayState());
        assertEquals(3, changes.size());
        assertNull(changes.get(2));

        // After the end, previous starts the list again at 101 rather than going to 103.
        controller.playPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(101), controller.getNowPlaying().getContentId());
        // 2200 ms covers both tracks (2 × 1000 ms plus a margin), which brings the playlist back
        // to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertNull(controller.getNowPlaying());
        controller.playNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(101), controller.getNowPlaying().getContentId());
        assertEquals(PlayState.Playing, controller.getPlayState());
    }
}
