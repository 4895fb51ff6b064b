/*
 * DbRowSet over an Android Cursor that reads columns by name.
 */
package com.galvotor.dbext;

import android.database.Cursor;

import com.galvotor.db.DbRowSet;

public class AndroidDbRowSet implements DbRowSet {
    private Cursor cursor;

    public AndroidDbRowSet(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public long getLong(String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // projection.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public void close() {
        cursor.close();
    }
}
