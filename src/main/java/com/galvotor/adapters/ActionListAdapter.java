/*
 * Cursor adapter that binds each row's action_type to the first line of the platform's two-line
 * item layout and its path to the second.
 */
package com.galvotor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

/**
 * Shows each pending action's type over its path.
 */
public class ActionListAdapter extends SimpleCursorAdapter {
    public ActionListAdapter(Context context, Cursor cursor, int flags) {
        // The cursor needs both columns plus _id, which CursorAdapter requires.
        super(context, android.R.layout.simple_list_item_2, cursor,
              new String[] {"action_type", "path"},
              new int[] {android.R.id.text1, android.R.id.text2}, flags);
    }
}
