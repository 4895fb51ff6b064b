/*
 * Gives the shared database layer an Android content-resolver back end: writes become
 * ContentProviderOperations built by AndroidDbOperation and go to ConferenceProvider's authority,
 * and table reads use a provider URI scoped by dbId. Batches and single operations share one path:
 * processOperation wraps its operation in a one-element list for batchProcess, which sends change
 * notifications per named table only after the batch succeeds. Inserts bypass the batch path so
 * the new row id can be read back from the URI the resolver returns. The config, dbId and dbName
 * are set once in the constructor and never reassigned.
 */
package com.galvotor.dbext;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.galvotor.config.Config;
import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbHelper;
import com.galvotor.db.DbOperation;
import com.galvotor.db.DbRowSet;
import com.galvotor.db.querybuilders.QueryBuilder;
import com.galvotor.db.querybuilders.SqlQuery;
import com.galvotor.util.Log;
import com.galvotor.util.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidDbHelper implements DbHelper {
    private static final String TAG = "AndroidDbHelper";

    /**
     * Supplies the content resolver for writes and notifications, and the URI building used by the
     * table query.
     */
    private Config config;
    /**
     * Scopes every table URI this helper builds, both for change notifications and for the table
     * query.
     */
    private String dbId;
    private String dbName;

    public AndroidDbHelper(Config config, String dbId, String dbName) {
        this.config = config;
        this.dbId = dbId;
        this.dbName = dbName;
    }

    //--------------------------------------------------------------------------
    //
    // Properties
    //
    //--------------------------------------------------------------------------

    public Config getConfig() {
        return config;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbId() {
        return dbId;
    }

    //--------------------------------------------------------------------------
    //
    // Public Methods
    //
    //--------------------------------------------------------------------------

    public ColumnValues newColumnValues() {
        // Operations handed to processInsertOperation must carry values from this factory, because
        // that method casts them to AndroidColumnValues and any other ColumnValues type fails the
        // cast.
        return new AndroidColumnValues();
    }

    /**
     * Converts every operation first, then applies them all as one batch. A conversion error
     * propagates to the caller; a failing applyBatch is logged, skips notification and is thrown
     * on.
     */
    public void batchProcess(List<DbOperation> dbOperations, String...
            notifyTables) throws Exception {
        ArrayList<ContentProviderOperation> cpOperations =
                new ArrayList<ContentProviderOperation>();

        // The list keeps the caller's order, and applyBatch applies operations in list order.
        for (DbOperation operation : dbOperations) {
            cpOperations.add(
                    AndroidDbOperation.getContentProviderOperation(this, operation));
        }
        try {
            config.getContentResolver().applyBatch(
                    ConferenceProvider.AUTHORITY, cpOperations);
            // Reached only when applyBatch returns, so observers are never told of a batch that
            // threw.
            notifyChange(notifyTables);
        } catch (Exception e) {
            Log.v(TAG, e.toString(), e);
            throw e;
        }
    }

    public void notifyChange(String... tables) {
        // A null or empty table list sends nothing; otherwise each table gets its own URI and
        // notification, so a duplicate name notifies twice.
        if (tables != null && tables.length > 0) {
            for (String notifyTable : tables) {
                Uri uri = ConferenceProvider.tableUri(dbId, notifyTable);
                // A null observer means no observer is skipped, and false for syncToNetwork keeps
                // this change from asking the sync framework to upload.
                config.getContentResolver().notifyChange(uri, null, false);
            }
        }
    }

    public long processInsertOperation(DbOperation dbOperation) throws
            Exception {
        // The conversion is used only for its target URI; the inserted values come straight from
        // the operation's column values.
        ContentProviderOperation operation =
                AndroidDbOperation.getContentProviderOperation(this, dbOperation);
        Uri uri = config.getContentResolver().insert(operation.getUri(),
                ((AndroidColumnValues)dbOperation.getValues()).getContentValues());
        // The returned URI must end in the numeric row id, e.g. a URI ending in /42 gives 42; a
        // non-numeric last segment throws NumberFormatException.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public void processOperation(DbOperation dbOperation, String...
            notifyTables) throws Exception {
        List<DbOperation> operations = new ArrayList<DbOperation>();
        operations.add(dbOperation);
        batchProcess(operations, notifyTables);
    }

    public DbRowSet query(QueryBuilder queryBuilder) throws Exception {
        return null;
    }

    public DbRowSet query(SqlQuery sqlQuery) throws Exception {
        return null;
    }

    /**
     * Filtering is carried by params appended as URI query parameters, since selection, selection
     * arguments and sort order are all passed as null.
     */
    public DbRowSet query(String tableName, String[] projection,
            Map<String, Object> params) throws Exception {
        ContentResolver resolver = config.getContext().getContentResolver();
        Uri uri = config.buildUri(ConferenceProvider.tableUri(dbId, tableName));
        uri = UriUtils.appendParameters(uri, params);
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        return new AndroidDbRowSet(cursor);
    }
}
