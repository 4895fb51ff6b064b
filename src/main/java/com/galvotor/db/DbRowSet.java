/*
 * Forward-only row cursor; callers step through it with moveToNext and must close it.
 */
package com.galvotor.db;

public interface DbRowSet {
    boolean moveToNext();

    long getLong(String column);

    void close();
}
