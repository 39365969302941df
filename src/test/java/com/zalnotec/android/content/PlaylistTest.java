/*
 * Plain JUnit tests for Playlist that need no Robolectric. A list of three items, a, b and c, is
 * rebuilt before each test. The tests check how getNext and getPrevious follow the repeat and
 * shuffle settings, and how moveItem clamps its target index. Items are compared by identity with
 * assertSame, not by id.
 */
package com.zalnotec.android.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlaylistTest {

    /**
     * Ids 1 to 3. JUnit creates a new test instance for each test, so these objects are never
     * shared between tests.
     */
    private final ContentItem a = item(1), b = item(2), c = item(3);
    private Playlist playlist;

    static ContentItem item(long id) {
        ContentItem item = new ContentItem();
        item.setContentId(id);
        return item;
    }

    @Before
    public void fill() {
        playlist = new Playlist();
        playlist.addItem(a);
        playlist.addItem(b);
        playlist.addItem(c);
    }

    @Test
    public void nextFollowsTheRepeatMode() {
        assertSame(b, playlist.getNext(a));
        // With no repeat mode set, moving past the last item gives null, and an item not in the
        // list (id 9) gives the first item.
        assertNull(playlist.getNext(c));
        assertSame(a, playlist.getNext(item(9)));

        playlist.setRepeat(Playlist.PlaylistRepeat.Repeat);
        // Repeat wraps from the last item back to the first. RepeatOne gives the same item again.
        assertSame(a, playlist.getNext(c));

        playlist.setRepeat(Playlist.PlaylistRepeat.RepeatOne);
        assertSame(b, playlist.getNext(b));
    }

    @Test
    public void shuffleNeverRepeatsTheLastItem() {
        playlist.setRepeat(Playlist.PlaylistRepeat.Repeat);
        playlist.setShouldShuffle(true);
        playlist.setNowPlaying(b);
        // Shuffle is random, so 50 draws give repeated chances to catch b. Each next must be a or
        // c, and previous must never be b.
        for (int i = 0; i < 50; i++) {
            ContentItem next = playlist.getNext(b);
            assertTrue(next == a || next == c);
            assertNotSame(b, playlist.getPrevious());
        }
    }

    @Test
    public void previousStepsBackAndRestartsTheFirst() {
        playlist.setNowPlaying(b);
        assertSame(a, playlist.getPrevious());
        playlist.setNowPlaying(a);
        // Previous on the first item gives that item again instead of null.
        assertSame(a, playlist.getPrevious());

        playlist.setRepeat(Playlist.PlaylistRepeat.RepeatOne);
        playlist.setNowPlaying(c);
        // Under RepeatOne, previous gives the item now playing.
        assertSame(c, playlist.getPrevious());
    }

    @Test
    public void moveAndRemoveKeepTheOrder() {
        playlist.moveItem(c, 0);
        assertArrayEquals(new ContentItem[] { c, a, b }, playlist.getItems());
        // An index past the end puts the item last, so 10 moves c from first to third.
        playlist.moveItem(c, 10);
        assertArrayEquals(new ContentItem[] { a, b, c }, playlist.getItems());
        // A negative index puts the item first.
        playlist.moveItem(b, -3);
        assertArrayEquals(new ContentItem[] { b, a, c }, playlist.getItems());

        playlist.removeItem(a);
        assertArrayEquals(new ContentItem[] { b, c }, playlist.getItems());
        assertEquals(-1, playlist.getIndex(a));
        assertEquals(1, playlist.getIndex(c));
        // With two items left, index 2 is past the end, so b goes last and the order becomes c, b.
        playlist.moveItem(b, 2);
        assertArrayEquals(new ContentItem[] { c, b }, playlist.getItems());
    }
}
