/*
 * Checks the browsing screens on content seeded straight into the cache, with no services running.
 * It covers the launcher's list of stores and types, the login form's checks, the letter groups of
 * a content type and how they change with the sort, and the order of an album's children. Seed.add
 * takes a user name, a content id, a root content id and a fragment of item fields in JSON. The
 * adapter tests read groups and children straight from the list's adapter, so they don't depend on
 * which rows are laid out.
 */
package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnotec.android.content.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void launcherWithoutUserAsksForLogin() {
        // No user has signed in during this test, so the launcher goes straight to login.
        PurchasedContentActivity activity = Robolectric.buildActivity(PurchasedContentActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginRequiresBothFieldsAndOffersForgotPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.email);
        EditText password = (EditText) activity.findViewById(R.id.password);
        email.setText("ann@example.com");

        // Signs in with the password field left empty.
        activity.findViewById(R.id.sign_in_button).performClick();

        // The email has text and gets no error; only the empty password does.
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());

        shadowOf(activity).clickMenuItem(R.id.login_menu_item_forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherListsStoresWithDisplayableTypesAndOpensAType() {
        Seed.signIn("ann", "pw");
        Seed.add("ann", 1, 1, "StoreName:'Music',ContentType:'Music Album',ContentName:'Blue'");
        Seed.add("ann", 2, 2, "StoreName:'Music',ContentType:'Ringtone',ContentName:'Ring'");
        Seed.add("ann", 3, 3, "StoreName:'Books',ContentType:'eBook',ContentName:'Tales'");

        PurchasedContentActivity activity = Robolectric.buildActivity(PurchasedContentActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.purchased_content_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Ringtone is left out of Music's types, so Music shows one child. Stores are listed by
        // name, Books before Music.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Books", adapter.getGroup(0));
        assertEquals("eBook", adapter.getChild(0, 0));
        assertEquals("Music", adapter.getGroup(1));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("Music Album", adapter.getChild(1, 0));

        list.expandGroup(1);
        // performItemClick needs a flat position, so the packed position of group 1, child 0 is
        // converted once the group is expanded and the child is part of the flat list.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentTypeActivity.class.getName(), next.getComponent().getClassName());
        // The chosen type reaches the next screen as the CONTENT_TYPE extra.
        assertEquals("Music Album", next.getStringExtra(Constants.CONTENT_TYPE));
    }

    @Test
    public void contentTypeGroupsByNameAndRegroupsOnAnotherSort() {
        Seed.signIn("ann", "pw");
        Seed.add("ann", 1, 1, "StoreName:'Music',ContentType:'Music Album',ContentName:'Blue',AuthorName:'Zed'");
        Seed.add("ann", 2, 2, "StoreName:'Music',ContentType:'Music Album',ContentName:'Black',AuthorName:'Amy'");
        Seed.add("ann", 3, 3, "StoreName:'Music',ContentType:'Music Album',ContentName:'Red',AuthorName:'Amy'");

        Intent intent = new Intent(Seed.context(), ContentTypeActivity.class).putExtra(Constants.CONTENT_TYPE, "Music Album");
        ContentTypeActivity activity = Robolectric.buildActivity(ContentTypeActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view_content_items);

        ExpandableListAdapter byName = list.getExpandableListAdapter();
        // Under the default name sort, groups are first letters. Black and Blue share B and keep
        // name order, and Red forms R.
        assertEquals(2, byName.getGroupCount());
        assertEquals('B', byName.getGroup(0));
        assertEquals("Black", ((ContentItem) byName.getChild(0, 0)).getName());
        assertEquals("Blue", ((ContentItem) byName.getChild(0, 1)).getName());
        assertEquals('R', byName.getGroup(1));

        RadioGroup sorts = (RadioGroup) activity.findViewById(R.id.sorting_options);
        // There are four sort options, and the second one sorts by author.
        assertEquals(4, sorts.getChildCount());
        RadioButton byAuthorButton = (RadioButton) sorts.getChildAt(1);
        assertEquals(activity.getString(R.string.content_item_sort_author_display_text), byAuthorButton.getText().toString());
        byAuthorButton.performClick();

        ExpandableListAdapter byAuthor = list.getExpandableListAdapter();
        // The adapter is read again from the list after the click. By author, the groups are A,
        // with Amy's two items, and Z for Zed.
        assertEquals(2, byAuthor.getGroupCount());
        assertEquals('A', byAuthor.getGroup(0));
        assertEquals(2, byAuthor.getChildrenCount(0));
        assertEquals('Z', byAuthor.getGroup(1));
    }

    @Test
    public void manyItemsWithoutNamesSortIntoOneGroup() {
        ContentItem[] items = new ContentItem[32];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ContentItem();
            items[i].setContentId((long) i);
            // Even indexes get no name and odd ones get a name starting with "n", 16 of each. For
            // example, i = 3 gives "n" + (78 % 50) = "n28".
            items[i].setName(i % 2 == 0 ? null : "n" + (i * 26 % 50));
        }
        ContentItemsExpandableListViewAdapter adapter = new ContentItemsExpandableListViewAdapter(Seed.context(), 0, items, "Name");
        // The 16 nameless items form one group keyed by an empty string, which comes before the
        // "n" group.
        assertEquals("", adapter.getGroup(0));
        assertEquals(16, adapter.getChildrenCount(0));
    }

    @Test
    public void albumChildrenAreOrderedByTrackNumberThenName() {
        Seed.signIn("ann", "pw");
        Seed.add("ann", 10, 10, "StoreName:'Music',ContentType:'Music Album',ContentName:'Album'");
        // Tracks 11 to 13 share root id 10 with the album, and that shared root is what lists them
        // as the album's children.
        Seed.add("ann", 11, 10, "StoreName:'Music',ContentType:'Music Track',ContentName:'Zeta',CustomProperties:[{Name:'Track Number',Value:'1'}]");
        Seed.add("ann", 12, 10, "StoreName:'Music',ContentType:'Music Track',ContentName:'Beta',CustomProperties:[{Name:'Track Number',Value:'2'}]");
        Seed.add("ann", 13, 10, "StoreName:'Music',ContentType:'Music Track',ContentName:'Alpha',CustomProperties:[{Name:'Track Number',Value:'2'}]");

        Intent intent = new Intent(Seed.context(), ContentItemActivity.class).putExtra(Constants.CONTENT_ID, 10L);
        ContentItemActivity activity = Robolectric.buildActivity(ContentItemActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view_content_item_children);

        assertEquals("Album", activity.getTitle().toString());
        assertEquals(3, list.getAdapter().getCount());
        // Track number orders first and the name breaks ties. Zeta is track 1, while Alpha and
        // Beta are both track 2, so Alpha comes before Beta.
        assertEquals("Zeta", ((ContentItem) list.getAdapter().getItem(0)).getName());
        assertEquals("Alpha", ((ContentItem) list.getAdapter().getItem(1)).getName());
        assertEquals("Beta", ((ContentItem) list.getAdapter().getItem(2)).getName());
    }
}
