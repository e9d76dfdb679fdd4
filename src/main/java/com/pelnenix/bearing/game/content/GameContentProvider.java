/*
 * Exposes the game tables (achievements, categories, game_info, rule_actions, player_progress,
 * player, player_actions) under one content provider authority. Every CRUD call first maps the URI
 * to a table name through the shared static UriMatcher. It then runs the operation on the writable
 * database from the helper created in onCreate. Successful writes notify the request URI, and
 * query cursors watch that same URI, so open cursors hear of later writes made through it.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();

    /**
     * Static, so all calls share one helper; Android calls onCreate, which sets it, before any
     * CRUD method.
     */
    private static GameDatabaseHelper database;
    /**
     * Filled once in the static block; any unregistered URI yields NO_MATCH (-1), which
     * getTableName turns into IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes follow a pattern: 1xx is a whole table, 2xx a single numeric id and 3xx the update
     * path, with the last digit picking the table (0 achievements through 6 player_actions).
     */
    private static final int ACHIEVEMENTS_DIR_URI_CODE = 100;
    private static final int ACHIEVEMENTS_ITEM_URI_CODE = 200;

    private static final int CATEGORIES_DIR_URI_CODE = 101;
    private static final int CATEGORIES_ITEM_URI_CODE = 201;

    private static final int GAME_INFO_DIR_URI_CODE = 102;
    private static final int GAME_INFO_ITEM_URI_CODE = 202;

    private static final int RULE_ACTIONS_DIR_URI_CODE = 103;
    private static final int RULE_ACTIONS_ITEM_URI_CODE = 203;

    private static final int PLAYER_PROGRESS_DIR_URI_CODE = 104;
    private static final int PLAYER_PROGRESS_ITEM_URI_CODE = 204;
    private static final int PLAYER_PROGRESS_UPDATE_URI_CODE = 304;

    private static final int PLAYER_DIR_URI_CODE = 105;
    private static final int PLAYER_ITEM_URI_CODE = 205;
    private static final int PLAYER_UPDATE_URI_CODE = 305;

    private static final int PLAYER_ACTIONS_DIR_URI_CODE = 106;
    private static final int PLAYER_ACTIONS_ITEM_URI_CODE = 206;

    static {
        // Each table gets a directory pattern game/<table>/ and an item pattern game/<table>/#,
        // where # matches only a numeric segment; player_progress and player also get
        // game/update/<table>/. The authority must equal the one getUri and getUpdateUri build, or
        // their URIs fall to NO_MATCH.
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("achievements"), ACHIEVEMENTS_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("achievements"), ACHIEVEMENTS_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("categories"), CATEGORIES_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("categories"), CATEGORIES_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("game_info"), GAME_INFO_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("game_info"), GAME_INFO_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("rule_actions"), RULE_ACTIONS_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("rule_actions"), RULE_ACTIONS_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("player_progress"), PLAYER_PROGRESS_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("player_progress"), PLAYER_PROGRESS_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("player"), PLAYER_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("player"), PLAYER_ITEM_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getUpdateBasePath("player"), PLAYER_UPDATE_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getBasePath("player_actions"), PLAYER_ACTIONS_DIR_URI_CODE);
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.game.provider", getItemBasePath("player_actions"), PLAYER_ACTIONS_ITEM_URI_CODE);
    }

    /**
     * The trailing slash does not affect matching, because the empty last segment is dropped both
     * when patterns are added and when URIs are matched.
     */
    private static String getBasePath(String tableName) {
        return "game/" + tableName + "/";
    }

    private static String getItemBasePath(String tableName) {
        return getBasePath(tableName) + "#";
    }

    /**
     * The update prefix sits beside game/<table>/ rather than under it, so it is a separate URI
     * that still resolves to the same table.
     */
    private static String getUpdateBasePath(String tableName) {
        return "game/update/" + tableName + "/";
    }


    public static Uri getUri(String tableName) {
        return Uri.parse("content://com.pelnenix.appH9zvmSVC8C.game.provider/" + getBasePath(tableName));
    }

    /**
     * Only player and player_progress have update patterns, so for any other table this URI
     * matches nothing and every CRUD call on it throws.
     */
    public static Uri getUpdateUri(String tableName) {
        return Uri.parse("content://com.pelnenix.appH9zvmSVC8C.game.provider/" + getUpdateBasePath(tableName));
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    /**
     * ContentProvider::getType() method implementation.
     *
     * @param uri Content URI.
     * @return URI type, if it is supported; null otherwise.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update URIs report a type; directory and item URIs return null.
        switch (uriMatcher.match(uri)) {
            case PLAYER_PROGRESS_UPDATE_URI_CODE: return "playerProgressUpdateType";
            case PLAYER_UPDATE_URI_CODE: return "playerUpdateType";
            default: return null;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // An unknown URI throws here, before the database is touched.
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder writeableDatabase = database.getWritableDatabase();
        long result = writeableDatabase.insert(tableName, null, values);

        Uri newUri = Uri.EMPTY;
        // A negative row id means the insert failed, so the caller gets Uri.EMPTY and no
        // notification is sent. Otherwise, for table player and row id 7, the result is
        // .../game/player/7, which the item pattern matches.
        if (result >= 0) {
            newUri = ContentUris.withAppendedId(getUri(tableName), result);
            // Observers are notified on the request URI, not on the new row URI.
            notifyChange(uri);
        }
        return newUri;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        // Grouping and having are not supported here, so both are passed as null.
        Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            ContentResolver resolver = getContentResolver();
            if (resolver != null) {
                // Watching the request URI ties this cursor to notifyChange calls from writes made
                // through the same URI; with no context, no watch is set.
                cursor.setNotificationUri(resolver, uri);
            }
        }
        return cursor;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        // Resolved outside the try, so an unknown URI still throws to the caller instead of only
        // being logged.
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder writableDatabase = database.getWritableDatabase();
        try {
            // If the delete throws, rowsAffected stays 0, so the caller sees zero rows and no
            // notification is sent.
            rowsAffected = writableDatabase.delete(tableName, selection, selectionArgs);
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }

        if (rowsAffected > 0) {
            notifyChange(uri);
        }
        return rowsAffected;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues updatedValues, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder writableDatabase = database.getWritableDatabase();
        // Unlike in delete, an exception from the update is not caught and reaches the caller.
        int rowsAffected = writableDatabase.update(tableName, updatedValues, selection, selectionArgs);

        if (rowsAffected > 0) {
            notifyChange(uri);
        }
        return rowsAffected;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] valuesArray) {
        String tableName = getTableName(uri);
        int successfulInserts = 0;

        SQLiteDatabaseHolder writeableDatabase = database.getWritableDatabase();
        // All rows go in one transaction and observers get a single notification for the batch.
        writeableDatabase.beginTransaction();

        try {
            for (ContentValues values : valuesArray) {
                long rowId = writeableDatabase.insertOrThrow(tableName, null, values);

                // A negative id stops the loop, but rows inserted before it are still marked
                // successful. With 5 values and the third returning -1, the result is 2.
                if (rowId < 0) {
                    break;
                }
                successfulInserts++;
            }
            // successfulInserts is never negative, so this runs whenever the loop ends without
            // throwing, even for an empty array.
            if (successfulInserts >= 0) {
                writeableDatabase.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            // Runs on every path; if an insert throws, the transaction is ended without the
            // success mark.
            writeableDatabase.endTransaction();
        }

        return successfulInserts;
    }

    /**
     * Returns table name from requested content URI.
     * @param uri Requested Gamification content URI.
     * @return Database table name.
     */
    private String getTableName(Uri uri) {
        // The numeric id in an item URI is matched but not used, so the operation covers the whole
        // table unless the caller's selection limits it. Update URIs map back to the same base
        // table.
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS_DIR_URI_CODE:
                return "achievements";
            case ACHIEVEMENTS_ITEM_URI_CODE:
                return "achievements";
            case CATEGORIES_DIR_URI_CODE:
                return "categories";
            case CATEGORIES_ITEM_URI_CODE:
                return "categories";
            case GAME_INFO_DIR_URI_CODE:
                return "game_info";
            case GAME_INFO_ITEM_URI_CODE:
                return "game_info";
            case RULE_ACTIONS_DIR_URI_CODE:
                return "rule_actions";
            case RULE_ACTIONS_ITEM_URI_CODE:
                return "rule_actions";
            case PLAYER_PROGRESS_DIR_URI_CODE:
                return "player_progress";
            case PLAYER_PROGRESS_ITEM_URI_CODE:
                return "player_progress";
            case PLAYER_PROGRESS_UPDATE_URI_CODE:
                return "player_progress";
            case PLAYER_DIR_URI_CODE:
                return "player";
            case PLAYER_ITEM_URI_CODE:
                return "player";
            case PLAYER_UPDATE_URI_CODE:
                return "player";
            case PLAYER_ACTIONS_DIR_URI_CODE:
                return "player_actions";
            case PLAYER_ACTIONS_ITEM_URI_CODE:
                return "player_actions";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Gets content resolver from the current context if possible.
     * @return Content Resolver.
     */
    @Nullable
    private ContentResolver getContentResolver() {
        // getContext() is null until the provider is attached, so callers must handle a null
        // resolver.
        if (getContext() == null) {
            return null;
        }
        return getContext().getContentResolver();
    }

    /**
     * Notify ContentResolver that the data associated with a Gamification URI has changed.
     *
     * @param uri URI that has been changed.
     */
    private void notifyChange(@NonNull Uri uri) {
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            try {
                // Passing no originating observer means no observer is skipped. A
                // ConcurrentModificationException from notifying is swallowed, so a write that
                // already completed still returns its result.
                resolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException ignored) {
            }
        }
    }
}
