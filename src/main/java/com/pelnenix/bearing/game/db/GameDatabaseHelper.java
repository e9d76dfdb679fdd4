/*
 * Creates and opens the game SQLite database, whose tables are defined by the column lists in
 * TABLES. Each entry is prefixed with CREATE TABLE IF NOT EXISTS, and getWritableDatabase hands
 * out the open database wrapped in an SQLiteDatabaseHolder.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/** Owns the game database (game.db) with the seven game tables. */
public class GameDatabaseHelper {

    /**
     * Numeric-looking columns such as points, level and progress are declared TEXT, so comparisons
     * and sorts on them are textual unless cast.
     */
    private static final String[] TABLES = {
            "achievements (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, category_oid TEXT, name TEXT, description TEXT, points TEXT)",
            "categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, name TEXT)",
            "game_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, name TEXT, description TEXT, start_date TEXT, end_date TEXT)",
            "rule_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, achievement_oid TEXT, trigger_name TEXT, points TEXT)",
            "player_progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, achievement_oid TEXT, progress TEXT, completed TEXT)",
            "player (_id INTEGER PRIMARY KEY AUTOINCREMENT, ident TEXT, name TEXT, points TEXT, level TEXT)",
            "player_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, trigger_name TEXT, time TEXT)"
    };

    private final SQLiteOpenHelper helper;

    public GameDatabaseHelper(Context context) {
        // Each instance has its own helper, and the database is opened lazily on the first
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, "game.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Because creation skips existing tables, rerunning it on upgrade adds only new
                // tables; changed columns of existing tables are not applied.
                onCreate(db);
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        return new SQLiteDatabaseHolder(helper.getWritableDatabase());
    }
}
