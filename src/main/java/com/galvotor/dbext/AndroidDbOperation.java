/*
 * Turns a DbOperation into a ContentProviderOperation aimed at its table in the helper's database.
 */
package com.galvotor.dbext;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.galvotor.contentproviders.ConferenceProvider;
import com.galvotor.db.DbOperation;

public class AndroidDbOperation {
    /**
     * The operation on its table in the helper's database.
     */
    public static ContentProviderOperation getContentProviderOperation(AndroidDbHelper helper,
            DbOperation dbOperation) {
        ContentProviderOperation.Builder builder;
        // For helper id "7" and table meetings, the target is the meetings URI with ?db=7.
        Uri uri = ConferenceProvider.tableUri(helper.getDbId(), dbOperation.getTable());
        // Any type other than INSERT and UPDATE builds a delete.
        switch (dbOperation.getType()) {
            case INSERT:
                builder = ContentProviderOperation.newInsert(uri);
                break;
            case UPDATE:
                builder = ContentProviderOperation.newUpdate(uri);
                break;
            default:
                builder = ContentProviderOperation.newDelete(uri);
                break;
        }
        // Values must come from an AndroidColumnValues, or the cast throws ClassCastException;
        // deletes carry no values and skip this step.
        if (dbOperation.getValues() != null) {
            builder.withValues(((AndroidColumnValues) dbOperation.getValues()).getContentValues());
        }
        // Inserts carry no selection and skip this step.
        if (dbOperation.getSelection() != null) {
            builder.withSelection(dbOperation.getSelection(), dbOperation.getSelectionArgs());
        }
        return builder.build();
    }
}
