package com.melviza.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.zalnotec.android.client.MelviZaMediaPlayerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Prepares, plays, seeks, pauses and completes a file, as every player must. */
    static void playThrough(AbstractMediaPlayer player) throws Exception {
        ArrayList<String> events = new ArrayList<String>();
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnCompletionListener(mp -> events.add("completed"));
        player.setDataSource("/music/track.mp3");
        player.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("prepared"), events);
        assertEquals(5000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        player.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());

        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("completed", events.get(events.size() - 1));
        player.release();
    }

    @Test
    public void defaultPlayerPlaysAFile() throws Exception {
        playThrough(new DefaultMediaPlayer());
    }

    @Test
    public void dicePlayerPlaysAFileWithItsSpeedAndStatistics() throws Exception {
        DiceMediaPlayer player = new DiceMediaPlayer();
        player.setSpeed(150);
        assertEquals(150, player.getSpeed());
        player.setDataSource("/music/track.mp3");
        player.prepare();
        assertEquals("position=0ms, duration=5000ms, speed=150", player.getPlaybackStatistics());
        assertTrue(player.getAudioTracksAndLanguages().isEmpty());
        assertNull(player.getMetadata(AbstractMediaPlayer.METADATA_ALL, AbstractMediaPlayer.BYPASS_METADATA_FILTER));
        player.release();

        playThrough(new DiceMediaPlayer());
    }

    /** Android's player as the host has it, noting the request headers each data source brings. */
    @Implements(android.media.MediaPlayer.class)
    public static class ShadowPlayerWithHeaders extends ShadowMediaPlayer {
        static final ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();

        @Implementation
        protected void setDataSource(String path, Map<String, String> requestHeaders) throws IOException {
            headers.add(requestHeaders);
            super.setDataSource(path, requestHeaders);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> requestHeaders) throws IOException {
            headers.add(requestHeaders);
            super.setDataSource(context, uri, requestHeaders);
        }
    }

    @Test
    @Config(shadows = ShadowPlayerWithHeaders.class)
    public void playersSendTheRequestHeadersTheyAreGiven() throws Exception {
        Map<String, String> auth = Collections.singletonMap("Authorization", "Basic YW5uOnNlY3JldA==");
        new DefaultMediaPlayer().setDataSource("http://localhost/track.mp3", auth);
        new DefaultMediaPlayer().setDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://localhost/track.mp3"), auth);
        new DiceMediaPlayer().setDataSource("http://localhost/track.mp3", auth);
        assertEquals(java.util.Arrays.asList(auth, auth, auth), ShadowPlayerWithHeaders.headers);
    }

    @Test
    public void appWrapperPlaysThroughTheSamePlayer() throws Exception {
        MelviZaMediaPlayerWrapper wrapper = new MelviZaMediaPlayerWrapper();
        ArrayList<Object> prepared = new ArrayList<Object>();
        wrapper.setOnPreparedListener(prepared::add);
        wrapper.setDataSource("/music/track.mp3");
        wrapper.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        wrapper.start();
        assertEquals(1, prepared.size());
        assertTrue(wrapper.isPlaying());
        assertEquals(5000, wrapper.getDuration());
    }

    @Test
    public void configurationKeepsItsKeys() {
        Configuration configuration = Configuration.getInstance();
        assertNull(configuration.get(Configuration.PLAYER_STREAMING_BANDWIDTH_MAX));
        configuration.set(Configuration.PLAYER_STREAMING_BANDWIDTH_MAX, "4000000");
        configuration.set(Configuration.DICEPLAYER_USE_SOFTWARE_CODEC, "true");
        configuration.set(Configuration.PLAYER_STREAMING_BANDWIDTH_MAX, "2000000");
        assertEquals("2000000", Configuration.getInstance().get(Configuration.PLAYER_STREAMING_BANDWIDTH_MAX));
        assertEquals("true", configuration.get(Configuration.DICEPLAYER_USE_SOFTWARE_CODEC));
    }

    @Test
    public void subtitlesOrderShiftAndPrint() {
        SubtitleDataSet late = new SubtitleDataSet(3723004, "Late");
        SubtitleDataSet early = new SubtitleDataSet(1500, null);
        ArrayList<SubtitleDataSet> subtitles = new ArrayList<SubtitleDataSet>(java.util.Arrays.asList(late, early));
        Collections.sort(subtitles, SubtitleDataSet.getComparator());
        assertEquals(early, subtitles.get(0));
        assertEquals(0, SubtitleDataSet.getComparator().compare(early, new SubtitleDataSet(1500, "x")));

        assertEquals("1:02:03:004:Late", late.toString());
        assertEquals("", early.getText());
        early.adjustOffsetMs(-500);
        assertEquals(1000, early.getTimestamp());
        assertEquals("0:00:01:000:", early.toString());
    }
}
