package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnotec.android.ActivityResultCode;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.content.ContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import stubs.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSyncTest {

    private ServiceStandIn services;

    @Before
    public void startServices() throws Exception {
        // Started here and stopped in stopServices, so no test leaves the services running.
        services = Seed.startServices();
    }

    @After
    public void stopServices() {
        services.stop();
    }

    private static SharedPreferences settings() {
        return Seed.context().getSharedPreferences(Constants.USER_DEVICE_SETTINGS, Activity.MODE_PRIVATE);
    }

    /**
     * Fills both fields and presses sign in. The result comes later, so callers wait on a
     * condition instead of asserting at once.
     */
    private static LoginActivity signIn(Intent intent, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /**
     * A sorted set makes the comparison independent of cache order and folds duplicate ids
     * together.
     */
    private static TreeSet<Long> cachedIds(String userName) {
        TreeSet<Long> ids = new TreeSet<Long>();
        for (ContentItem item : new ContentCache(Seed.context(), userName).getContent()) ids.add(item.getContentId());
        return ids;
    }

    private static SyncActivity sync(boolean full) throws Exception {
        Intent intent = new Intent(Seed.context(), SyncActivity.class);
        // Only a full sync sets this extra; for an incremental sync it stays absent.
        if (full) intent.putExtra(Constants.PERFORM_FULL_SYNC, true);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        // A sync either finishes the activity or writes a message starting "There was an error"
        // into this text view. Waiting for either lets a failing sync return here instead of
        // waiting for a finish that never comes.
        Seed.await(() -> activity.isFinishing() || ((TextView) activity.findViewById(R.id.view_media_controls_author)).getText().toString().startsWith("There was an error"));
        return activity;
    }

    @Test
    public void rejectedCredentialsShowIncorrectPassword() throws Exception {
        LoginActivity login = signIn(new Intent(), "ann@example.com", "wrong");
        EditText password = (EditText) login.findViewById(R.id.password);

        Seed.await(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertFalse(login.isFinishing());
        // A rejected sign-in stores no user name.
        assertNull(settings().getString(Constants.USER_DEVICE_SETTINGS_USER_NAME, null));
    }

    @Test
    public void loginStoresCredentialsAndLauncherStartsFullSync() throws Exception {
        PurchasedContentActivity launcher = Robolectric.buildActivity(PurchasedContentActivity.class).setup().get();
        // With no stored user, the launcher starts login for a result. Reusing that same intent
        // lets receiveResult below match the request.
        Intent loginIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;

        LoginActivity login = signIn(loginIntent, "ann@example.com", "secret");
        Seed.await(login::isFinishing);
        assertEquals((int) ActivityResultCode.LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertEquals("ann@example.com", settings().getString(Constants.USER_DEVICE_SETTINGS_USER_NAME, null));
        assertEquals("secret", settings().getString(Constants.USER_DEVICE_SETTINGS_PASSWORD, null));

        // Feeds the login result back to the launcher, and that is what makes it start the sync.
        shadowOf(launcher).receiveResult(loginIntent, ActivityResultCode.LOGIN_SUCCESS, null);
        Intent syncIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), syncIntent.getComponent().getClassName());
        // With a default of false, this passes only if the launcher set the full-sync flag to
        // true.
        assertTrue(syncIntent.getBooleanExtra(Constants.PERFORM_FULL_SYNC, false));
    }

    @Test
    public void forgotPasswordChecksTheFieldAndTheUser() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText userName = (EditText) activity.findViewById(R.id.edit_view_user_name);

        activity.findViewById(R.id.button_forgot_password_submit).performClick();
        // An empty field is rejected at once with the required-field error, with no wait needed.
        assertEquals(activity.getString(R.string.error_field_required), userName.getError().toString());

        userName.setText("nobody@example.com");
        activity.findViewById(R.id.button_forgot_password_submit).performClick();
        // An unknown user is reported by a toast, and the screen stays open for another try.
        Seed.await(() -> "There was an error sending the password reset email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        userName.setText("bob@example.com");
        activity.findViewById(R.id.button_forgot_password_submit).performClick();
        Seed.await(activity::isFinishing);
        // Only the known user reached the service; the rejected attempt recorded no reset.
        assertEquals(Arrays.asList("bob@example.com"), services.getPasswordResets());
    }

    @Test
    public void fullThenIncrementalSyncFillsTheCache() throws Exception {
        Seed.signIn("ann@example.com", "secret");

        SyncActivity full = sync(true);
        assertTrue(full.isFinishing());
        // The full sync yields nine ids: 100 to 103, 200 to 202, 300 and 400.
        assertEquals(new TreeSet<Long>(Arrays.asList(100L, 101L, 102L, 103L, 200L, 201L, 202L, 300L, 400L)), cachedIds("ann@example.com"));
        assertTrue(full.getDeviceToken().length() > 0);
        // Three cached items have 100 as their root content id.
        assertEquals(3, new ContentCache(Seed.context(), "ann@example.com").getContentByRootContentId(100L).length);

        // Revoking 200 and granting 500 between syncs means the incremental sync drops 200 along
        // with 201 and 202, and adds 500 along with 501.
        services.revoke("ann@example.com", 200);
        services.grant("ann@example.com", 500);
        assertTrue(sync(false).isFinishing());
        assertEquals(new TreeSet<Long>(Arrays.asList(100L, 101L, 102L, 103L, 300L, 400L, 500L, 501L)), cachedIds("ann@example.com"));
    }

    @Test
    public void syncAgainstAnUnreachableServiceShowsTheError() throws Exception {
        Seed.signIn("ann@example.com", "secret");
        // Stopping the services first makes every request from the sync fail.
        services.stop();

        SyncActivity activity = sync(true);
        // The activity stays open, and its status line still names the all-content step it was on.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.sync_status_action_all_content),
                ((TextView) activity.findViewById(R.id.sync_status_action)).getText().toString());
    }

    @Test
    public void mainMenuStartsSyncAndLogsOut() {
        Seed.signIn("ann@example.com", "secret");
        PurchasedContentActivity launcher = Robolectric.buildActivity(PurchasedContentActivity.class).setup().get();

        shadowOf(launcher).clickMenuItem(R.id.main_menu_item_sync);
        Intent syncIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), syncIntent.getComponent().getClassName());
        // With a default of true, false can only come from an extra that is present and false. So
        // the menu's sync must ask explicitly for an incremental run.
        assertFalse(syncIntent.getBooleanExtra(Constants.PERFORM_FULL_SYNC, true));

        shadowOf(launcher).clickMenuItem(R.id.main_menu_item_logout);
        // Logging out clears both stored credentials and starts the login screen.
        assertNull(settings().getString(Constants.USER_DEVICE_SETTINGS_USER_NAME, null));
        assertNull(settings().getString(Constants.USER_DEVICE_SETTINGS_PASSWORD, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
