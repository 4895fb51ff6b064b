/*
 * Robolectric tests of AndroidDbHelper, working through ConferenceProvider on conference 7's
 * database "7". Inserts must return rising row ids, and queries must filter on every parameter
 * while staying within one database file. Operations must apply before their tables are notified,
 * in order, and a failing operation must throw without notifying. Rows are written with
 * Fixtures.insert and read back as lists of _id.
 */
package com.galvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbHelper;
import com.galvotor.db.DbOperation;
import com.galvotor.db.DbRowSet;
import com.galvotor.dbext.AndroidDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AndroidDbHelperTest {
    private Context context = RuntimeEnvironment.getApplication();
    /**
     * Conference 7 maps to database id "7", which is the file 7.db.
     */
    private AndroidDbHelper dbHelper = new Config(context, 7).getDbHelper();

    /**
     * Collects the _id of every actions row whose columns equal all of params, in the order
     * returned; an empty map returns every row.
     */
    private List<Long> ids(DbHelper helper, Map<String, Object> params) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        DbRowSet rows = helper.query("actions", new String[] {"_id"}, params);
        while (rows.moveToNext()) {
            ids.add(rows.getLong("_id"));
        }
        rows.close();
        return ids;
    }

    @Test
    public void insertReturnsTheNewRowId() throws Exception {
        long first = Fixtures.insert(dbHelper, "actions", "path", "/a");
        long second = Fixtures.insert(dbHelper, "actions", "path", "/b");
        // Expecting exactly these two ids relies on each test starting with an empty actions
        // table.
        assertEquals(Arrays.asList(first, second), ids(dbHelper, Collections.emptyMap()));
        // AUTOINCREMENT on a fresh table makes the second id one past the first.
        assertEquals(first + 1, second);
    }

    @Test
    public void queryReturnsOnlyRowsMatchingEveryParameterInItsOwnDatabase() throws Exception {
        long match = Fixtures.insert(dbHelper, "actions", "action_type", "rsvp", "path", "/a");
        // Each of the next three rows differs from the match in one way: the path, the action
        // type, or the database, which is conference 8's file 8.db.
        Fixtures.insert(dbHelper, "actions", "action_type", "rsvp", "path", "/b");
        Fixtures.insert(dbHelper, "actions", "action_type", "like", "path", "/a");
        Fixtures.insert(new Config(context, 8).getDbHelper(), "actions",
                "action_type", "rsvp", "path", "/a");
        // Only the row that matches both parameters in database 7 should come back.
        assertEquals(Collections.singletonList(match),
                ids(dbHelper, Map.of("action_type", "rsvp", "path", "/a")));
    }

    @Test
    public void operationsApplyThenNotifyTheirTables() throws Exception {
        long id = Fixtures.insert(dbHelper, "actions", "path", "/a");
        ColumnValues values = dbHelper.newColumnValues();
        values.put("path", "/b");
        // The same values object feeds both operations: the insert adds a second /b row and the
        // update turns row id from /a into /b, so two /b rows follow.
        dbHelper.batchProcess(Arrays.asList(
                new DbOperation(DbOperation.Type.INSERT, "actions", values, null),
                new DbOperation(DbOperation.Type.UPDATE, "actions", values, "_id = ?", "" + id)),
                "actions");
        assertEquals(2, ids(dbHelper, Map.of("path", "/b")).size());
        // Deleting row id leaves only the row the batch inserted.
        dbHelper.processOperation(new DbOperation(DbOperation.Type.DELETE, "actions", null,
                "_id = ?", "" + id), "actions", "meetings");
        assertEquals(1, ids(dbHelper, Collections.emptyMap()).size());
        List<Uri> notified = new ArrayList<Uri>();
        for (ShadowContentResolver.NotifiedUri uri
                : shadowOf(context.getContentResolver()).getNotifiedUris()) {
            notified.add(uri.uri);
        }
        // The batch notifies actions once, then the single operation notifies actions and
        // meetings, in that order, each as its table URI with ?db=7.
        Uri actions = ConferenceProvider.tableUri("7", "actions");
        assertEquals(Arrays.asList(actions, actions, ConferenceProvider.tableUri("7", "meetings")),
                notified);
    }

    @Test
    public void failedBatchThrowsAndNotifiesNothing() throws Exception {
        // A table that does not exist makes SQLite fail the delete, so the call throws before any
        // notification.
        assertThrows(Exception.class, () -> dbHelper.processOperation(new DbOperation(
                DbOperation.Type.DELETE, "missing", null, null), "actions"));
        assertTrue(shadowOf(context.getContentResolver()).getNotifiedUris().isEmpty());
    }
}
