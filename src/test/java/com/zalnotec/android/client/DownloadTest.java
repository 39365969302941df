package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalnotec.android.content.ContentFileRepository;
import com.zalnotec.android.content.RepositoryFileDownloadedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import stubs.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private ServiceStandIn services;

    @Before
    public void setUp() throws Exception {
        services = Seed.startServices();
        Seed.signIn("ann@example.com", "secret");
        Seed.album();
    }

    @After
    public void tearDown() {
        services.stop();
    }

    static File downloaded(String fileName) {
        // Downloads land in the app's files directory under the file's own name.
        return new File(Seed.context().getFilesDir(), fileName);
    }

    static ContentItemActivity albumTracks() {
        // Opens album 100, whose three tracks appear as rows of list_view_content_item_children.
        Intent intent = new Intent(Seed.context(), ContentItemActivity.class).putExtra(Constants.CONTENT_ID, 100L);
        return Robolectric.buildActivity(ContentItemActivity.class, intent).setup().get();
    }

    /** The rows of a list, in order, once it has laid them out. */
    static ArrayList<HorizontalContentItemView> rows(ViewGroup list) {
        ArrayList<HorizontalContentItemView> rows = new ArrayList<HorizontalContentItemView>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views that are not content rows are skipped, so index 0 is the first content
            // row.
            if (list.getChildAt(i) instanceof HorizontalContentItemView) rows.add((HorizontalContentItemView) list.getChildAt(i));
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // The child index stands in for the adapter position, and the two only match while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    /** What the long-press menu of a row offers, and the choice of one of its items. */
    static MenuChoice longPress(ContentItemActivity activity, ListView list, int position) {
        // Builds the menu info a real long press would carry, with the pressed row's view and
        // position. Then it asks the activity to fill a fresh menu, which shows what the activity
        // offers for that row.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, info);
        return new MenuChoice(activity, menu, info);
    }

    static class MenuChoice {
        final ContentItemActivity activity;
        final ContextMenuBuilder menu;
        final ContextMenu.ContextMenuInfo info;

        MenuChoice(ContentItemActivity activity, ContextMenuBuilder menu, ContextMenu.ContextMenuInfo info) {
            this.activity = activity;
            this.menu = menu;
            this.info = info;
        }

        void choose(int itemId) {
            // Fails early if the activity did not offer this item for the row.
            assertNotNull(menu.findItem(itemId));
            // The activity learns which row was pressed through getMenuInfo, so the item returns
            // the same info used to build the menu.
            activity.onContextItemSelected(new RoboMenuItem(itemId) {
                @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
            });
        }
    }

    @Test
    public void rowFetchesItsArtworkIntoTheCacheAndShowsIt() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentTypeActivity.class).putExtra(Constants.CONTENT_TYPE, "Music Album");
        ContentTypeActivity activity = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.expandable_list_view_content_items);

        // The row can appear before its artwork is loaded, so the wait covers both.
        Seed.await(() -> !rows(list).isEmpty()
                && ((ImageView) rows(list).get(0).findViewById(R.id.view_horizontal_content_item_artwork)).getDrawable() != null);
        // The artwork is also kept as a file in the cache directory.
        assertTrue(new File(Seed.context().getCacheDir(), "cover100.png").exists());
    }

    @Test
    public void tappingATrackDownloadsItsFile() throws Exception {
        ContentItemActivity activity = albumTracks();
        ListView list = (ListView) activity.findViewById(R.id.list_view_content_item_children);
        Seed.await(() -> list.getChildCount() == 3);

        tap(list, 0);
        Seed.await(() -> downloaded("track101.mp3").exists());
        // A length equal to the catalogue file's shows that the whole file arrived, and only the
        // tapped track was downloaded.
        assertEquals(new File("stubs/catalogue/files/track101.mp3").length(), downloaded("track101.mp3").length());
        assertFalse(downloaded("track102.mp3").exists());
    }

    @Test
    public void albumActionDownloadsEveryTrackWithProgress() throws Exception {
        Intent intent = new Intent(Seed.context(), ContentTypeActivity.class).putExtra(Constants.CONTENT_TYPE, "Music Album");
        ContentTypeActivity activity = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.expandable_list_view_content_items);
        Seed.await(() -> !rows(list).isEmpty());
        HorizontalContentItemView album = rows(list).get(0);

        album.findViewById(R.id.view_horizontal_content_item_action).performClick();
        // The album row counts as downloaded once its three tracks are on disk, and its progress
        // bar then reaches 100.
        Seed.await(() -> album.isDownloaded());
        assertTrue(downloaded("track101.mp3").exists() && downloaded("track102.mp3").exists() && downloaded("track103.mp3").exists());
        Seed.await(() -> ((ProgressBar) album.findViewById(R.id.view_horizontal_content_item_progress_bar)).getProgress() == 100);
    }

    @Test
    public void longPressCancelsADownloadAndRemovesDownloadedFiles() throws Exception {
        ArrayList<Runnable> queued = new ArrayList<Runnable>();
        // Queues background tasks instead of running them, so the tapped download stays in its
        // downloading state until cancel has been chosen.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ContentItemActivity activity = albumTracks();
        ListView list = (ListView) activity.findViewById(R.id.list_view_content_item_children);
        Seed.await(() -> list.getChildCount() == 3);

        ArrayList<String> reported = new ArrayList<String>();
        RepositoryFileDownloadedListener listener = (rootId, contentId, fileName, filePath) -> reported.add(fileName);
        ContentFileRepository repository = new ContentFileRepository(activity);
        repository.addOnRepositoryFileDownloadedListener(listener);

        tap(list, 0);
        assertTrue(rows(list).get(0).isDownloading());
        longPress(activity, list, 0).choose(R.id.menu_item_cancel_download);
        // Switching to a real executor before running the queued tasks lets them, and any tasks
        // they start, run to the end.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        queued.forEach(Runnable::run);
        Seed.await(() -> !rows(list).get(0).isDownloading()
                && rows(list).get(0).findViewById(R.id.view_horizontal_content_item_action).getVisibility() == View.VISIBLE);
        // A cancelled download leaves neither the finished file nor its .tmp file.
        assertFalse(downloaded("track101.mp3").exists());
        assertFalse(downloaded("track101.mp3.tmp").exists());

        // The request for missing.mp3 ends with it dropped from the requested set. By then the
        // listener, registered before the cancel, has reported no file for either the cancelled
        // track or this one.
        repository.requestFile(100L, 101L, "missing.mp3", 1L);
        Seed.await(() -> !repository.hasBeenRequested(100L, 101L, "missing.mp3"));
        repository.removeOnRepositoryFileDownloadedListener(listener);
        assertTrue(reported.isEmpty());

        tap(list, 1);
        Seed.await(() -> downloaded("track102.mp3").exists() && !rows(list).get(1).isDownloading());
        MenuChoice menu = longPress(activity, list, 1);
        // A finished download no longer offers cancel, but it offers removal, which deletes the
        // file.
        assertNull(menu.menu.findItem(R.id.menu_item_cancel_download));
        menu.choose(R.id.menu_item_remove_content);
        assertFalse(downloaded("track102.mp3").exists());
    }
}
