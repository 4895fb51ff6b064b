/*
 * Value object for one insert, update or delete on a table; AndroidDbOperation turns it into a
 * provider operation.
 */
package com.galvotor.db;

/**
 * An insert, update or delete on one table. Inserts take no selection, deletes no values.
 */
public class DbOperation {
    public enum Type { INSERT, UPDATE, DELETE }

    private Type type;
    private String table;
    private ColumnValues values;
    private String selection;
    private String[] selectionArgs;

    /**
     * selectionArgs is varargs, so a call that ends at selection stores an empty array, not null.
     */
    public DbOperation(Type type, String table, ColumnValues values, String selection,
            String... selectionArgs) {
        this.type = type;
        this.table = table;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public Type getType() {
        return type;
    }

    public String getTable() {
        return table;
    }

    public ColumnValues getValues() {
        return values;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
