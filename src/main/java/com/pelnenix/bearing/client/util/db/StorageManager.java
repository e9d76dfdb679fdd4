/*
 * Keeps one process-wide handle to the app's SQLite database, whose schema is run statement by
 * statement from a raw resource when the database is first created or upgraded. getInstance
 * rebuilds the manager when the application context has changed. getWritableDatabase wraps the
 * helper's database in an SQLiteDatabaseHolder for callers such as EventContentProvider.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** Owns the app database (bearing.db), created from res/raw/schema.sql. */
public final class StorageManager {

    private static StorageManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private StorageManager(final Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "bearing.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try (InputStream in = context.getResources().openRawResource(R.raw.schema);
                     Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";")) {
                    while (scanner.hasNext()) {
                        String statement = scanner.next().trim();
                        if (!statement.isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                } catch (IOException e) {
                    // Unchecked so it can leave onCreate, which cannot throw checked exceptions;
                    // opening the database then fails with it.
                    throw new IllegalStateException("Cannot read the schema", e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The schema only creates missing tables, so running it again adds new ones.
                onCreate(db);
            }
        };
    }

    /** The manager for the current application context; a new application gets a new one. */
    public static synchronized StorageManager getInstance() {
        Context context = ApplicationDelegate.getContext();
        // The comparison is by identity, so a different context object replaces both the manager
        // and its helper.
        if (instance == null || instance.context != context) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        return new SQLiteDatabaseHolder(helper.getWritableDatabase());
    }
}
