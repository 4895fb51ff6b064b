/*
 * Robolectric tests of GcmIntentService that deliver a push for a resource URL and check what it
 * leaves behind: the sync request for the signed-in account, the notification's target intent,
 * rows in the conference database and the account's sync settings. Before each test, setUp signs
 * in and stores conference 7. The push helper then delivers through Fixtures and reads back the
 * notification posted under GcmIntentService.NOTIFICATION_ID. The shared conference row lets
 * pushes match conference 7 either by its host or by its subdomain as the first label of another
 * host.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galvotor.activities.MainActivity;
import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.services.GcmIntentService;
import com.galvotor.syncadapters.BaseSyncAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void setUp() throws Exception {
        account = Fixtures.signIn(app);
        Fixtures.insert(new Config(app).getDbHelper("galvotor"), "conferences",
                "_id", "7", "host", "conf.example.com", "subdomain", "abc");
    }

    /**
     * Delivers the push and answers the notification's target.
     */
    private Intent push(String resource, String alert, String userId, String messageType) {
        Fixtures.push(app, resource, alert, userId, messageType);
        Notification notification = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        // No notification means the push was dropped, and returning null lets tests check that
        // with assertNull instead of failing on a missing notification.
        return notification == null ? null
                : shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void resourcePathRequestsItsSyncTypeForTheConferenceByHostOrSubdomain() {
        // A message path for user 42 notifies with the inbox as its target and requests a manual
        // sync of conference 7 with type 700.
        assertEquals("galvotor://inbox",
                push("https://conf.example.com/message/3", "Hi", "42", null).getDataString());
        assertEquals(700, Fixtures.requestedSync(account).getInt(BaseSyncAdapter.SYNC_TYPE_KEY));
        assertEquals(7, Fixtures.requestedSync(account).getLong(BaseSyncAdapter.CONFERENCE_ID_KEY));
        assertTrue(Fixtures.requestedSync(account).getBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY));
        // Here the subdomain abc alone selects conference 7, and a null user id is not filtered
        // out.
        assertEquals("galvotor://home",
                push("https://abc.other.org/actions/disabled", "Hi", null, null).getDataString());
        assertEquals(1100, Fixtures.requestedSync(account).getInt(BaseSyncAdapter.SYNC_TYPE_KEY));
        push("https://abc.other.org/meeting/rsvp", null, null, null);
        assertEquals(400, Fixtures.requestedSync(account).getInt(BaseSyncAdapter.SYNC_TYPE_KEY));
        push("https://abc.other.org/meeting/member/5", null, null, null);
        assertEquals(800, Fixtures.requestedSync(account).getInt(BaseSyncAdapter.SYNC_TYPE_KEY));
    }

    @Test
    public void meetingDeleteCancelsTheMeetingAndOpensIt() throws Exception {
        Config config = new Config(app, 7);
        Fixtures.insert(config.getDbHelper(), "meetings", "_id", "17");
        // The member id in the path is negative, yet the target opens meeting 17 and row 17 is
        // marked cancelled.
        Intent target = push("https://conf.example.com/meeting/member/-17?method=delete",
                "Cancelled", null, null);
        assertEquals("galvotor://meetings/17", target.getDataString());
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        Cursor cursor = app.getContentResolver().query(
                ConferenceProvider.tableUri("7", "meetings"), null, "cancelled = 1", null, null);
        assertEquals(1, cursor.getCount());
        // Meeting 18 has no row, so the target falls back to the meetings list.
        assertEquals("galvotor://meetings", push("https://conf.example.com/meeting/member/-18"
                + "?method=delete", "Cancelled", null, null).getDataString());
    }

    @Test
    public void pushForAnotherUserOrOfAnotherTypeIsIgnored() {
        // User 43 differs from the signed-in user, and send_error and deleted_messages are
        // GoogleCloudMessaging's non-message types, so none of these pushes posts a notification
        // or requests a sync.
        assertNull(push("https://conf.example.com/message/3", "Hi", "43", null));
        assertNull(push("https://conf.example.com/message/3", "Hi", null, "send_error"));
        assertNull(push("https://conf.example.com/message/3", "Hi", null, "deleted_messages"));
        assertNull(ShadowContentResolver.getStatus(account, ConferenceProvider.AUTHORITY, false));
    }

    @Test
    public void unknownHostOpensTheResourceAsALink() {
        // A host that matches no conference yields a view intent for the URL itself, titled with
        // the same URL.
        Intent target = push("https://xyz.nowhere.net/page", "Read", null, null);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("https://xyz.nowhere.net/page", target.getDataString());
        assertEquals("https://xyz.nowhere.net/page", target.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void firstSyncRequiredSyncsNothingAndOpensTheConferenceAtStart() {
        // Clearing conference 7's sync timestamp puts it in the first-sync-required state.
        AccountManager.get(app).setUserData(account, "sync_timestamp_7", null);
        Intent target = push("https://conf.example.com/message/3", "Hi", null, null);
        assertNull(ShadowContentResolver.getStatus(account, ConferenceProvider.AUTHORITY, false));
        // Instead of syncing, the push makes 7 the current conference and opens MainActivity with
        // the main action.
        assertEquals(7, new Config(app).getConferenceId());
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void syncSettingAndStatusPushesChangeTheAccount() {
        push("https://conf.example.com/enable_sync", null, null, null);
        assertTrue(ContentResolver.getSyncAutomatically(account, ConferenceProvider.AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, ConferenceProvider.AUTHORITY));
        push("https://conf.example.com/disable_sync", null, null, null);
        assertFalse(ContentResolver.getSyncAutomatically(account, ConferenceProvider.AUTHORITY));
        push("https://conf.example.com/reset_sync_status", null, null, null);
        AccountManager manager = AccountManager.get(app);
        // reset_sync_status stores status 2 and timestamp 0 in the account's user data.
        assertEquals("2", manager.getUserData(account, "notification_sync_status"));
        assertEquals("0", manager.getUserData(account, "notification_sync_timestamp"));
    }
}
