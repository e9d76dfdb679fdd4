/*
 * Holds an SQLiteQueryBuilder together with the database it queries, so callers set the tables,
 * projection map and where clause and then call query without passing the database.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Map;

/** An SQLiteQueryBuilder bound to one database. */
public final class SQLiteQueryBuilderHolder {

    private final SQLiteDatabase database;
    private final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

    /**
     * Package-private, so instances come from SQLiteDatabaseHolder.getSQLiteQueryBuilder.
     */
    SQLiteQueryBuilderHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public void setProjectionMap(Map<String, String> projectionMap) {
        builder.setProjectionMap(projectionMap);
    }

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void appendWhere(CharSequence inWhere) {
        // Adds to the builder's own where clause, which the builder combines with the selection
        // later passed to query.
        builder.appendWhere(inWhere);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return builder.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
