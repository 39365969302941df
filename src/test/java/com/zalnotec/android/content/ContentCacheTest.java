package com.zalnotec.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.zalnotec.android.service.device.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {

    static ContentInfo info(long id, long rootId, String type, String name) {
        String json = "{ContentId:" + id + ",RootId:" + rootId + ",ContentType:'" + type + "',StoreName:'Music',"
                + "ContentName:'" + name + "',AuthorName:'Band',Categories:['Rock'],"
                + "Files:[{FileName:'f" + id + ".mp3',FileType:'Full Audio MP3',Size:3}],"
                + "CustomProperties:[{Name:'Track Number',Value:'" + id + "'}]}";
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(json, ContentInfo.class);
    }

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
        assertEquals(Integer.valueOf(10), album.getTrackNumner());
        assertNull(cache("bob").getContentItem(10L));
    }
}
