/*
 * Serves query, insert, update and delete on one table for subclasses that name the table and its
 * row oid column. Each call is limited to the event whose oid is the URI's second path segment,
 * and to one row when a third segment is present. query, update and delete build their WHERE
 * clause through where, which puts the URI limits before the caller's selection; insert instead
 * writes event_oid into the row. Successful writes notify the URI, and query registers its cursor
 * on that URI, so a cursor from query hears of later writes made through this provider.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A provider over one app table whose rows belong to events. URIs are content://authority/path/eventOid,
 * optionally followed by a row's oid; every operation is limited to that event (and row).
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Column holding a row's own oid; where matches it against a third path segment, and insert
     * uses its value to build the returned row URI.
     */
    public abstract String getOidColumn();

    public abstract String getTableName();

    /**
     * Returns a builder, not a Uri, so callers can append a row oid; the path comes before
     * eventOid, which is why the other methods read the event from segment index 1.
     */
    public static Uri.Builder getUri(String authority, String eventOid, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(path).appendPath(eventOid);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        Cursor cursor = StorageManager.getInstance().getWritableDatabase().query(getTableName(), projection,
                where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, sortOrder);
        // Ties the cursor to this URI, so notifyChange on it after a write tells the cursor's
        // observers to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Overwrites any event_oid the caller passed, so a row always lands in the URI's event;
        // the copy leaves the caller's values untouched.
        row.put("event_oid", uri.getPathSegments().get(1));
        // SQLite insert reports failure as -1; returning null tells the resolver nothing was added
        // and skips the change notice.
        if (StorageManager.getInstance().getWritableDatabase().insert(getTableName(), null, row) < 0) {
            return null;
        }
        notifyChange(uri);
        String oid = row.getAsString(getOidColumn());
        return oid == null ? uri : uri.buildUpon().appendPath(oid).build();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = StorageManager.getInstance().getWritableDatabase().update(getTableName(), values,
                where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = StorageManager.getInstance().getWritableDatabase().delete(getTableName(),
                where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** The URI's event (and row) limits ANDed with the caller's selection; args collects the values. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        // The event limit comes first so args fills in placeholder order: event oid, then row oid,
        // then the caller's args.
        StringBuilder where = new StringBuilder("event_oid = ?");
        args.add(segments.get(1));
        if (segments.size() > 2) {
            where.append(" AND ").append(getOidColumn()).append(" = ?");
            args.add(segments.get(2));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
            // Caller args are added only along with a non-empty selection, whose placeholders they
            // fill.
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
