/*
 * Meeting lookups and cancellation: exists reuses Conference.findId on _id, and cancel runs one
 * update that sets cancelled to 1 and then notifies meetings.
 */
package com.galvotor.db.models;

import com.galvotor.db.ColumnValues;
import com.galvotor.db.DbHelper;
import com.galvotor.db.DbOperation;

public class Meeting {
    public static boolean exists(DbHelper dbHelper, long id) {
        return Conference.findId(dbHelper, "meetings", "_id", id) != null;
    }

    public static void cancel(DbHelper dbHelper, long id) throws Exception {
        ColumnValues values = dbHelper.newColumnValues();
        // 1L selects the Long overload of put.
        values.put("cancelled", 1L);
        dbHelper.processOperation(new DbOperation(DbOperation.Type.UPDATE, "meetings", values,
                "_id = ?", Long.toString(id)), "meetings");
    }
}
