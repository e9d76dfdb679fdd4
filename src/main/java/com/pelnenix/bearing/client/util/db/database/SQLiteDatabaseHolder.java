/*
 * Passes each insert, query, update, delete and transaction call straight to the wrapped
 * SQLiteDatabase, so return values and exceptions are the framework's own. Transactions follow the
 * framework's order: beginTransaction, then setTransactionSuccessful once the work succeeds, then
 * endTransaction, which commits only when the transaction was marked successful.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Wraps an open SQLiteDatabase with the operations the providers and models use. */
public final class SQLiteDatabaseHolder {

    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, whereas insertOrThrow throws an
        // SQLException instead.
        return database.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** A new query builder on this database. */
    public SQLiteQueryBuilderHolder getSQLiteQueryBuilder() {
        // Each call makes a fresh builder, so tables and where clauses set on one builder do not
        // carry over to the next.
        return new SQLiteQueryBuilderHolder(database);
    }
}
