/*
 * Column-to-value map carried by DbOperations; each DbHelper supplies its own implementation.
 */
package com.galvotor.db;

public interface ColumnValues {
    void put(String column, String value);

    void put(String column, Long value);
}
