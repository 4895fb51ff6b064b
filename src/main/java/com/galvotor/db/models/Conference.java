package com.galvotor.db.models;

import com.galvotor.db.DbHelper;
import com.galvotor.db.DbRowSet;

import java.util.HashMap;
import java.util.Map;

public class Conference {
    private long id;

    public Conference(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * The conference whose host equals host, else the one whose subdomain equals subdomain, else
     * null.
     */
    public static Conference findByHostOrSubdomain(DbHelper dbHelper, String host,
            String subdomain) {
        // The host is tried first, so a host match wins even if another row matches the subdomain.
        Long id = findId(dbHelper, "conferences", "host", host);
        if (id == null) {
            id = findId(dbHelper, "conferences", "subdomain", subdomain);
        }
        return id == null ? null : new Conference(id);
    }

    /**
     * The _id of the first row of the table whose column equals value, null when there is none.
     */
    static Long findId(DbHelper dbHelper, String table, String column, Object value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(column, value);
        try {
            DbRowSet rows = dbHelper.query(table, new String[] {"_id"}, params);
            try {
                // Only the first row counts, in whatever order the query returns.
                return rows.moveToNext() ? rows.getLong("_id") : null;
            } finally {
                rows.close();
            }
        } catch (Exception e) {
            // Query failures surface unchecked, so callers such as Meeting.exists need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
