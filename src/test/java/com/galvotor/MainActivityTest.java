/*
 * Robolectric tests of MainActivity launched as if from the launcher, with conference 7 current.
 * Its list shows that conference's pending actions and follows later inserts. The Retry menu item
 * requests a manual sync of type 1700, and opening while the first sync is required requests a
 * manual sync with no type. setUp signs in and sets the current conference before each launch, and
 * every test's expectations rely on both.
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
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotor.R;
import com.galvotor.activities.MainActivity;
import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbOperation;
import com.galvotor.dbext.AndroidDbHelper;
import com.galvotor.syncadapters.BaseSyncAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void setUp() {
        account = Fixtures.signIn(app);
        new Config(app).setConferenceId(7);
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so the list and the
        // options menu exist before the test inspects them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheCurrentConferencesPendingActionsAsTheyChange() throws Exception {
        AndroidDbHelper dbHelper = new Config(app).getDbHelper();
        Fixtures.insert(dbHelper, "actions", "action_type", "rsvp", "path", "/meeting/rsvp/1");
        Fixtures.insert(dbHelper, "actions", "action_type", "like", "path", "/post/2");
        // An action in conference 8's database must not appear, so the count stays at conference
        // 7's two rows.
        Fixtures.insert(new Config(app, 8).getDbHelper(), "actions", "action_type", "other");
        ListView list = launch().findViewById(android.R.id.list);
        // Waits for the list to hold two rows, so the count is read only once the list has loaded.
        Fixtures.waitForRows(list, 2);
        assertEquals(2, list.getCount());
        // Row 1 is the second insert: text1 shows its action type and text2 its path.
        TextView type = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        TextView path = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2);
        assertEquals("like /post/2", type.getText() + " " + path.getText());

        ColumnValues values = dbHelper.newColumnValues();
        values.put("action_type", "follow");
        // An insert made through the db helper rather than the content resolver still reaches the
        // open list, which grows to three rows.
        dbHelper.processOperation(
                new DbOperation(DbOperation.Type.INSERT, "actions", values, null), "actions");
        Fixtures.waitForRows(list, 3);
        assertEquals(3, list.getCount());
    }

    @Test
    public void retryInTheActionBarRequestsTheActionsSync() {
        MainActivity activity = launch();
        // Launching alone requests no sync here, unlike the first-sync case below.
        assertNull(ShadowContentResolver.getStatus(account, ConferenceProvider.AUTHORITY));
        assertEquals("Retry",
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_retry).getTitle());
        shadowOf(activity).clickMenuItem(R.id.menu_action_retry);
        assertEquals(1700, Fixtures.requestedSync(account).getInt(BaseSyncAdapter.SYNC_TYPE_KEY));
        assertEquals(7, Fixtures.requestedSync(account).getLong(BaseSyncAdapter.CONFERENCE_ID_KEY));
        assertTrue(Fixtures.requestedSync(account).getBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY));
    }

    @Test
    public void openingWhileTheFirstSyncIsRequiredRequestsIt() {
        AccountManager.get(app).setUserData(account, "sync_timestamp_7", null);
        launch();
        assertEquals(7, Fixtures.requestedSync(account).getLong(BaseSyncAdapter.CONFERENCE_ID_KEY));
        assertTrue(Fixtures.requestedSync(account).getBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY));
        // The first-sync request carries no sync type, unlike the 1700 that Retry sends.
        assertFalse(Fixtures.requestedSync(account).containsKey(BaseSyncAdapter.SYNC_TYPE_KEY));
    }
}
