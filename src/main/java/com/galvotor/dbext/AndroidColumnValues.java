/*
 * ColumnValues backed by Android ContentValues; AndroidDbOperation unwraps it through
 * getContentValues to build provider operations.
 */
package com.galvotor.dbext;

import android.content.ContentValues;

import com.galvotor.db.ColumnValues;

public class AndroidColumnValues implements ColumnValues {
    private ContentValues contentValues = new ContentValues();

    public void put(String column, String value) {
        contentValues.put(column, value);
    }

    public void put(String column, Long value) {
        contentValues.put(column, value);
    }

    /**
     * Returns the live map held in the field, not a copy.
     */
    public ContentValues getContentValues() {
        return contentValues;
    }
}
