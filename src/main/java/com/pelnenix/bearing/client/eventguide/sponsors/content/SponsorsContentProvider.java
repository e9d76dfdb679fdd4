/*
 * Exposes sponsor organizations from the local database through a content provider with one URI.
 * query joins each organization with its sponsorship level, its location, its main image asset and
 * a per-organization group-access flag, then keeps only the accessible sponsors. Insert, update
 * and delete change nothing.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

public class SponsorsContentProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher.addURI("com.pelnenix.appH9zvmSVC8C.sponsors.provider", "sponsors", 0);
    }

    /**
     * Builds the same authority and path that the matcher registers, for callers that query or
     * observe this provider.
     */
    public static Uri getUri()
    {
        return Uri.parse("content://" + "com.pelnenix.appH9zvmSVC8C.sponsors.provider"
                                + '/' + "sponsors");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Returns null instead of a cursor while storage has no writable database.
        if(StorageManager.getInstance().getWritableDatabase() != null){
            SQLiteQueryBuilderHolder qb = StorageManager.getInstance().getWritableDatabase().getSQLiteQueryBuilder();

            // Projection/Column Map
            Map<String, String> projectionMap = new HashMap<String, String>();
            projectionMap.put("o.pk", "o.pk AS _id");
            projectionMap.put("o.oid", "o.oid AS oid");
            projectionMap.put("o.featured", "o.featured AS featured");
            projectionMap.put("a.asset_url", "a.asset_url AS asset_url");
            projectionMap.put("o.organization_name", "o.organization_name AS organization_name");
            // The location name prefers the linked location's name, then the organization's own
            // text, then an empty string.
            projectionMap.put("COALESCE(l.name, IFNULL(o.location_name,''))",
                    "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");
            projectionMap.put("s.name", "s.name AS sponsorship_level");
            qb.setProjectionMap(projectionMap);

            qb.setTables("organizations o "+
                            "LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid " +
                            "LEFT OUTER JOIN locations l ON o.location_oid = l.oid " +
                            "LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations' AND " +
                            "a.entity_record_oid  = o.oid AND a.asset_type = 'IMAGE_MAIN' " +
                            " LEFT OUTER JOIN ( " +
                            "SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible " +
                            "FROM group_restrictions gr " +
                            "LEFT JOIN user_groups g ON (gr.group_oid = g.oid) " +
                            "WHERE entity_table_name = 'organizations' " +
                            "GROUP BY gr.entity_record_oid " +
                            ") gr ON o.oid = gr.entity_record_oid");

            // The subquery counts, for each restricted organization, its restricting groups that
            // appear in user_groups. With no restriction row, accessible is NULL and the
            // organization is kept. With two restricting groups and one of them in user_groups,
            // the count is 1 and it is kept; with neither, the count is 0 and it is dropped.
            qb.appendWhere("(gr.accessible IS NULL OR gr.accessible = 1)");
            // is_sponsor must be one of 'y', '1' or 't'; any other value, or NULL, is excluded.
            qb.appendWhere(" AND o.is_sponsor IN ('y', '1', 't')");

            // The caller's selection and sort order apply on top of the fixed filter; no grouping
            // or having clause is used.
            return qb.query(projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override @Nullable
    public String getType(Uri uri)
    {
        return "sponsor";
    }

    @Override @Nullable
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
