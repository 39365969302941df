/*
 * Tests ContentCache, a store of content items per user, together with two file repositories.
 * Items are built from ContentInfo JSON. Every step opens a new ContentCache for the user name
 * instead of reusing one, so each assertion reads back what an earlier instance stored. The tests
 * cover lookup by type, id and root; one item shared by two users; children removed with their
 * root; per-user device tokens; download percentage; and the refusal of file names that climb out
 * of the repository folder.
 */
package com.zalnotec.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.zalnotec.android.service.device.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {

    /**
     * Gson's default lenient reading accepts the unquoted keys and single-quoted strings, and
     * UPPER_CAMEL_CASE maps a key such as ContentId onto the field contentId. The Track Number
     * property repeats the id, so album 10 gets track number 10.
     */
    static ContentInfo info(long id, long rootId, String type, String name) {
        String json = "{ContentId:" + id + ",RootId:" + rootId + ",ContentType:'" + type + "',StoreName:'Music',"
                + "ContentName:'" + name + "',AuthorName:'Band',Categories:['Rock'],"
                + "Files:[{FileName:'f" + id + ".mp3',FileType:'Full Audio MP3',Size:3}],"
                + "CustomProperties:[{Name:'Track Number',Value:'" + id + "'}]}";
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(json, ContentInfo.class);
    }

    /**
     * Each call creates a new cache object, so the tests depend on the data outliving the instance
     * that wrote it.
     */
    static ContentCache cache(String userName) {
        return new ContentCache(RuntimeEnvironment.getApplication(), userName);
    }

    @Test
    public void storesContentForUserAndReturnsItByTypeAndId() {
        cache("ann").addContentInfo(info(10, 10, "Music Album", "Album"));

        ContentItem[] albums = cache("ann").getContentByType("Music Album");
        assertEquals(1, albums.length);
        assertEquals("Album", albums[0].getName());
        assertEquals("Rock", albums[0].getCategories()[0]);
        assertEquals("f10.mp3", albums[0].getFiles()[0].getName());

        ContentItem album = cache("ann").getContentItem(10L);
        assertEquals("Band", album.getAuthor());
        // The track number is parsed from the Track Number property "10". No release date is given
        // in the JSON, so it comes back null.
        assertEquals(Integer.valueOf(10), album.getTrackNumber());
        assertNull(album.getReleaseDate());
        // The same id is unknown to a user who never added it.
        assertNull(cache("bob").getContentItem(10L));
    }

    @Test
    public void sharedItemsStayUntilTheirLastUserRemovesThem() {
        cache("ann").addContentInfo(info(10, 10, "Music Album", "Album"));
        // Both users add id 10, yet bob still sees one album, not two.
        cache("bob").addContentInfo(info(10, 10, "Music Album", "Album"));
        assertEquals(1, cache("bob").getContentByType("Music Album").length);

        // Removal only drops ann's hold on the item. It stays stored while bob still holds it.
        cache("ann").removeContent(10L);
        assertNull(cache("ann").getContentItem(10L));
        assertNotNull(cache("bob").getContentItem(10L));

        cache("bob").removeContent(10L);
        assertNull(cache("bob").getContentItem(10L));
    }

    @Test
    public void childrenGoWithTheirRoot() {
        cache("ann").addContentInfo(info(10, 10, "Music Album", "Album"));
        cache("ann").addContentInfo(info(11, 10, "Music Track", "Track"));
        // Only the track is counted, even though the album's own root id is 10 as well.
        assertEquals(1, cache("ann").getContentByRootContentId(10L).length);

        cache("ann").removeContent(10L);
        assertNull(cache("ann").getContentItem(11L));
        // With no children left, the lookup by root gives null rather than an empty array.
        assertNull(cache("ann").getContentByRootContentId(10L));
    }

    @Test
    public void aTypeListsTheUsersItemsBesideAnotherUsersTrackOfTheirAlbum() {
        ContentInfo album = info(10, 10, "Music Album", "Album");
        // The album's only file becomes a small image instead of an audio file.
        album.getFiles()[0].setFileType("Small Image");
        cache("ann").addContentInfo(album);
        cache("ann").addContentInfo(info(11, 10, "Music Track", "Mine"));
        // Bob's track 12 hangs under the same album 10 as ann's track. Ann's type query must still
        // list only her own track.
        cache("bob").addContentInfo(info(12, 10, "Music Track", "His"));

        ContentItem[] tracks = cache("ann").getContentByType("Music Track");
        assertEquals(1, tracks.length);
        assertEquals("Mine", tracks[0].getName());
    }

    @Test
    public void deviceTokenIsKeptPerUser() {
        assertNull(cache("ann").getDeviceToken());
        cache("ann").setDeviceToken("token-1");
        assertEquals("token-1", cache("ann").getDeviceToken());
        cache("bob").addContentInfo(info(10, 10, "Music Album", "Album"));
        // Adding content for bob does not give him ann's token.
        assertNull(cache("bob").getDeviceToken());
    }

    @Test
    public void percentageCountsDownloadedFilesAndRequestsInFlight() throws Exception {
        ContentFileRepository repository = new ContentFileRepository(RuntimeEnvironment.getApplication());
        ContentItem item = new ContentItem();
        item.setContentId(20L);
        item.setRootContentId(20L);
        for (String name : new String[] { "a.mp3", "b.mp3" }) {
            ContentFile file = new ContentFile();
            file.setContentId(20L);
            file.setName(name);
            file.setType("Full Audio MP3");
            item.addContentFile(file);
        }
        // createNewFile returns true only when the file did not exist, so a.mp3 is fully
        // downloaded and nothing was left over on disk.
        assertTrue(repository.getFile("a.mp3").createNewFile());
        repository.getRequests().add(new RepositoryRequest(20L, 20L, "b.mp3", 200d));
        // Worked example: a.mp3 on disk counts as 100%, and b.mp3 counts as 50 of 200 = 25%. The
        // item average is (100 + 25) / 2 = 62.5.
        repository.updateRequest(20L, 20L, "b.mp3", 50d);

        assertEquals(62.5, repository.calculatePercentage(item), 0.001);
        repository.getRequests().clear();
    }

    @Test(expected = IllegalArgumentException.class)
    public void repositoryRefusesNamesOutsideItsFolder() {
        // The name climbs one level out of the artwork folder toward shared_prefs, which must
        // raise IllegalArgumentException.
        new ArtworkRepository(RuntimeEnvironment.getApplication()).getFile(".." + File.separator + "shared_prefs");
    }
}
