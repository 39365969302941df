/*
 * Checks playback end to end on seeded content whose files are already on disk. It covers playing
 * a track from an album's rows and the shared media-controls footer, and the playlist screen with
 * seeking and swipe removal. It also covers the album action that toggles the album in the
 * playlist, and a movie played on a video surface. Playback and the playlist are read through
 * MediaPlayerController.getInstance and PlaylistController.getInstance, so setUp calls
 * Seed.resetPlayback before seeding. Robolectric's media-player shadow does the playing, and each
 * source reports a length of 180000 ms.
 */
package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentItem;
import com.zalnotec.android.content.PlaylistController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        Seed.resetPlayback();
        // Every data source reports 180000 ms, three minutes, starting at 0. The seek test's
        // position and remainder come from this length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Seed.signIn("ann@example.com", "secret");
        Seed.album();
        // Adds a movie with id 300 in its own store, with a small image and a full-movie file.
        Seed.add("ann@example.com", 300, 300, "StoreName:'Videos',ContentType:'Movie',ContentName:'Match Day',"
                + "Files:[{FileName:'cover300.png',FileType:'Small Image'},{FileName:'matchday.mp4',FileType:'Full Movie NonDRM',Size:1800}]");
        // Writes three bytes under each file name so the tracks and the movie are present on disk,
        // and tapping them plays instead of downloading.
        for (String name : new String[] { "track101.mp3", "track102.mp3", "track103.mp3", "matchday.mp4" }) {
            try (FileOutputStream out = new FileOutputStream(new File(Seed.context().getFilesDir(), name))) {
                out.write(new byte[] { 1, 2, 3 });
            }
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int imageOf(android.app.Activity activity, int id) {
        // Reads back the resource id a drawable was built from, so icons are compared by resource
        // instead of by pixels.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static ContentItem nowPlaying() {
        return MediaPlayerController.getInstance().getNowPlaying();
    }

    @Test
    public void tappingADownloadedTrackPlaysItWithTheFooterAndRowShowingIt() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentItemActivity.class).putExtra(Constants.CONTENT_ID, 100L);
        ContentItemActivity activity = Robolectric.buildActivity(ContentItemActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view_content_item_children);
        Seed.await(() -> list.getChildCount() == 3);

        // Row 1 is track 102.
        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Long.valueOf(102), nowPlaying().getContentId());
        assertTrue(MediaPlayerController.getInstance().isPlaying());
        assertEquals("Track 2", text(activity, R.id.view_media_controls_title));
        assertEquals("The Terriers", text(activity, R.id.view_media_controls_author));
        assertEquals(R.drawable.ic_media_control_pause, imageOf(activity, R.id.view_media_controls_play_pause));
        int nowPlayingColor = activity.getResources().getColor(R.color.content_item_now_playing_background_color);
        // The playing row takes the now-playing background, and row 0 has a different color.
        assertEquals(nowPlayingColor, ((ColorDrawable) DownloadTest.rows(list).get(1).getBackground()).getColor());
        assertTrue(nowPlayingColor != ((ColorDrawable) DownloadTest.rows(list).get(0).getBackground()).getColor());

        // Play/pause toggles: pressing it while playing pauses, and the icon switches to play.
        activity.findViewById(R.id.view_media_controls_play_pause).performClick();
        assertFalse(MediaPlayerController.getInstance().isPlaying());
        assertEquals(R.drawable.ic_media_control_play, imageOf(activity, R.id.view_media_controls_play_pause));

        // From a paused state, previous starts playing again.
        activity.findViewById(R.id.view_media_controls_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaPlayerController.getInstance().isPlaying());
        activity.findViewById(R.id.view_media_controls_play_pause).performClick();

        // Removes the playing track's file through the long-press menu. After that, play/pause
        // does not start playback.
        DownloadTest.longPress(activity, list, 1).choose(R.id.menu_item_remove_content);
        activity.findViewById(R.id.view_media_controls_play_pause).performClick();
        assertFalse(MediaPlayerController.getInstance().isPlaying());
    }

    @Test
    public void closedScreensNoLongerFollowThePlayer() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentItemActivity.class).putExtra(Constants.CONTENT_ID, 100L);
        ActivityController<ContentItemActivity> tracks = Robolectric.buildActivity(ContentItemActivity.class, intent).setup();
        ActivityController<PlaylistActivity> playlist = Robolectric.buildActivity(PlaylistActivity.class).setup();
        // Both screens are fully destroyed before anything plays.
        tracks.pause().stop().destroy();
        playlist.pause().stop().destroy();

        ContentItem track = new ContentCache(Seed.context(), "ann@example.com").getContentByRootContentId(100L)[0];
        MediaPlayerController.getInstance().playItem(track, new File(Seed.context().getFilesDir(), "track101.mp3").getPath(), null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaPlayerController.getInstance().isPlaying());
        // The destroyed screens keep an empty title and the play icon, which shows the player sent
        // them no update after it started.
        assertEquals("", text(tracks.get(), R.id.view_media_controls_title));
        assertEquals(R.drawable.ic_media_control_play, imageOf(tracks.get(), R.id.view_media_controls_play_pause));
        assertEquals("", text(playlist.get(), R.id.view_playlist_now_playing_title));
        assertEquals(R.drawable.ic_media_control_play, imageOf(playlist.get(), R.id.view_playlist_play_pause_button));
    }

    @Test
    public void albumActionFillsThePlaylistWhichPlaysSeeksAndRemovesOnSwipe() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentTypeActivity.class).putExtra(Constants.CONTENT_TYPE, "Music Album");
        ContentTypeActivity activity = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ViewGroup albums = (ViewGroup) activity.findViewById(R.id.expandable_list_view_content_items);
        Seed.await(() -> !DownloadTest.rows(albums).isEmpty());
        ImageButton action = (ImageButton) DownloadTest.rows(albums).get(0).findViewById(R.id.view_horizontal_content_item_action);

        action.performClick();
        // The album action adds all three tracks and switches its icon to playlist-on.
        assertEquals(3, PlaylistController.getInstance().getCurrentPlaylist().getItemCount());
        assertEquals(R.drawable.ic_playlist_on, shadowOf(action.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.view_media_controls_playlist).performClick();
        // The footer's playlist button starts the playlist screen, and the test builds that screen
        // from the same intent.
        Intent playlistIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class, playlistIntent).setup();
        PlaylistActivity playlist = controller.get();
        try {
            ListView items = (ListView) playlist.findViewById(R.id.list_view_playlist_items);
            Seed.await(() -> items.getChildCount() == 3);
            assertEquals("Track 1", ((TextView) items.getChildAt(0).findViewById(R.id.view_playlist_item_title)).getText().toString());

            items.performItemClick(items.getChildAt(1), 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Long.valueOf(102), nowPlaying().getContentId());
            assertEquals("Track 2", text(playlist, R.id.view_playlist_now_playing_title));

            playlist.findViewById(R.id.view_playlist_next_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Long.valueOf(103), nowPlaying().getContentId());
            playlist.findViewById(R.id.view_playlist_previous_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Long.valueOf(102), nowPlaying().getContentId());

            SeekBar seekBar = (SeekBar) playlist.findViewById(R.id.view_playlist_now_playing_seek_bar);
            // A user change to progress 60, followed by releasing the bar, seeks to 60 s. That
            // gives a position of 01:00 and, of the 180 s length, 120 s or 02:00 remaining.
            playlist.onProgressChanged(seekBar, 60, true);
            playlist.onStopTrackingTouch(seekBar);
            Seed.await(() -> text(playlist, R.id.view_playlist_now_playing_position).equals("01:00")
                    && text(playlist, R.id.view_playlist_now_playing_remainder).equals("02:00"));

            playlist.findViewById(R.id.view_playlist_play_pause_button).performClick();
            assertFalse(MediaPlayerController.getInstance().isPlaying());

            long now = SystemClock.uptimeMillis();
            // A quick drag on row 0 from x 10 to x 300, plus the click that follows, is the swipe
            // that removes the first item. The 2 s idle lets the removal finish.
            items.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
            items.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 8, 0));
            items.performItemClick(items.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Seed.await(() -> PlaylistController.getInstance().getCurrentPlaylist().getItemCount() == 2);
            assertEquals(2, items.getAdapter().getCount());
            // Track 101 is gone, and 102 is now first.
            assertEquals(Long.valueOf(102), PlaylistController.getInstance().getCurrentPlaylist().getItems()[0].getContentId());
        } finally {
            // Destroying the playlist screen even when an assertion fails keeps it from following
            // the player during the steps below.
            controller.pause().stop().destroy();
        }

        // After the swipe, the playlist held two of the album's three tracks; pressing the action
        // again puts all three back.
        action.performClick();
        assertEquals(3, PlaylistController.getInstance().getCurrentPlaylist().getItemCount());

        ContentTypeActivity reopened = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ViewGroup reopenedAlbums = (ViewGroup) reopened.findViewById(R.id.expandable_list_view_content_items);
        Seed.await(() -> !DownloadTest.rows(reopenedAlbums).isEmpty());
        ImageButton reopenedAction = (ImageButton) DownloadTest.rows(reopenedAlbums).get(0).findViewById(R.id.view_horizontal_content_item_action);
        // A newly built screen also shows playlist-on, so the icon follows the playlist's contents
        // and not the state of the old row.
        assertEquals(R.drawable.ic_playlist_on, shadowOf(reopenedAction.getDrawable()).getCreatedFromResId());
        reopenedAction.performClick();
        // Pressing it now removes the whole album and leaves the playlist empty.
        assertEquals(0, PlaylistController.getInstance().getCurrentPlaylist().getItemCount());
        assertEquals(R.drawable.ic_playlist_off, shadowOf(reopenedAction.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadedVideoPlaysOnItsSurfaceAndStopsOnUp() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentTypeActivity.class).putExtra(Constants.CONTENT_TYPE, "Movie");
        ContentTypeActivity activity = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ViewGroup movies = (ViewGroup) activity.findViewById(R.id.expandable_list_view_content_items);
        Seed.await(() -> !DownloadTest.rows(movies).isEmpty());

        // Clicks the movie row directly. A downloaded movie opens the video screen instead of
        // playing in the list.
        DownloadTest.rows(movies).get(0).onClicked();
        Intent videoIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), videoIntent.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, videoIntent).setup().get();
        SurfaceView surface = (SurfaceView) video.findViewById(R.id.surface_view_video);
        // Playback only starts after the surface reports itself created, which the helper triggers
        // by hand.
        ShadowSurfaceHolderHost.create(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(300), nowPlaying().getContentId());
        assertTrue(MediaPlayerController.getInstance().isPlaying());

        // Up navigation stops playback and finishes the screen.
        video.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(MediaPlayerController.getInstance().isPlaying());
        assertTrue(video.isFinishing());
    }

    /** The host's part: the surface's holder reports its surface created. */
    static class ShadowSurfaceHolderHost {
        /**
         * Calls surfaceCreated on each callback registered with the view's fake holder, as the
         * platform does once a real surface exists.
         */
        static void create(SurfaceView surface) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }
    }
}
