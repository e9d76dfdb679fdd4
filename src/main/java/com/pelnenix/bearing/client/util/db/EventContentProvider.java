/*
 * Answers read-only queries for an event's schedule lists, choosing one of two SQL templates by
 * the list name in the URI. Each template yields a row per activity or schedule item with its
 * track, location, image, the current user's invitation and sent-invitee counts. A name ending in
 * -dates groups those rows by day, and toDates turns them into labelled day rows. Every returned
 * cursor watches the event's URI for change notifications, and insert, update and delete throw.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the schedule lists of an event: content://AUTHORITY/events/eventOid/lists/listName[/date]. The
 * date segment is ignored. ?1 is the event oid and ?2 the user ident in the list SQL, so the caller's
 * selection arguments follow them.
 */
public class EventContentProvider extends ContentProvider {

    /**
     * Shared by the list URIs from buildListUri and the notification URI set on each cursor that
     * query returns, so the two always agree.
     */
    private static final String AUTHORITY = "com.pelnenix.appH9zvmSVC8C.event.provider";

    /**
     * Matches the same spellings as DatabaseQueryHelper.convertStringToBoolean but does no
     * trimming, so it is applied to lower()-cased columns.
     */
    private static final String TRUE = " IN ('1', 't', 'y', 'true', 'yes')";
    /**
     * Correlated subquery counting the sent invitations on the outer item s other than the current
     * user's; ifnull keeps invitees without an ident in the count when a non-empty ident is bound.
     */
    private static final String SENT = "SELECT COUNT(*) FROM schedule_item_invitees v WHERE v.schedule_item_oid = s.oid"
            + " AND lower(v.is_sent)" + TRUE + " AND ifnull(v.user_ident, '') != ?2";
    /**
     * ifnull prefers the activity's value and falls back to the schedule item's, so items without
     * an activity still get an oid, name and times; the non-declined count extends SENT's WHERE
     * clause with one more condition.
     */
    private static final String COLUMNS = "SELECT ifnull(a.oid, s.oid) AS oid, ifnull(a.name, s.name) AS name,"
            + " a.description AS description, ifnull(a.start_datetime, s.start_datetime) AS start_datetime,"
            + " ifnull(a.end_datetime, s.end_datetime) AS end_datetime, t.name AS track_name, t.color AS track_color,"
            + " l.name AS location_name, x.asset_url AS asset_url, a.icon_name AS icon_name,"
            + " s.oid AS schedule_item_oid, s.registration_status AS registration_status,"
            + " ifnull(a.oid, s.activity_oid) AS activity_oid, i.state AS my_invitation_state,"
            + " i.user_ident AS my_invitation_ident, s.is_editable AS is_editable,"
            + " i.is_organizer AS my_invitation_is_organizer, (" + SENT + ") AS sent_invitees_count,"
            + " (" + SENT + " AND ifnull(v.state, '') != 'declined') AS non_declined_sent_invitees_count,"
            + " a.session_state AS session_state, a.capacity_type AS capacity_type,"
            + " a.session_external_source AS session_external_source, s.appointment_type AS appointment_type ";
    /**
     * Binding the invitee join to ?2 makes the my_invitation columns the current user's; the asset
     * join takes the activity's IMAGE_MAIN image.
     */
    private static final String JOINS = " LEFT JOIN tracks t ON t.oid = a.track_oid"
            + " LEFT JOIN locations l ON l.oid = a.location_oid"
            + " LEFT JOIN assets x ON x.entity_table_name = 'activities' AND x.entity_record_oid = a.oid"
            + " AND x.asset_type = 'IMAGE_MAIN'"
            + " LEFT JOIN schedule_item_invitees i ON i.schedule_item_oid = s.oid AND i.user_ident = ?2";
    /** Every activity of the event with its schedule item, if added. */
    private static final String ACTIVITY_TRACKS = COLUMNS + "FROM activities a"
            + " LEFT JOIN schedule_items s ON s.activity_oid = a.oid AND s.event_oid = ?1" + JOINS
            + " WHERE a.event_oid = ?1";
    /** The event's schedule items: added activities and appointments the user is invited to. */
    private static final String MY_SCHEDULE = COLUMNS + "FROM schedule_items s"
            + " LEFT JOIN activities a ON a.oid = s.activity_oid" + JOINS
            + " WHERE s.event_oid = ?1 AND (s.activity_oid IS NOT NULL OR i.user_ident IS NOT NULL)";

    /**
     * A null event gives events//lists/<name>, which query reads with an empty event oid.
     */
    public static Uri.Builder buildListUri(Event event, String listName) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .encodedPath("events/" + Uri.encode(event == null ? "" : event.getOid()) + "/lists")
                .appendPath(listName);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Empty segments are dropped, so with no event "lists" is the second segment.
        List<String> segments = uri.getPathSegments();
        // For events/E1/lists/my-schedule-dates the segments are events, E1, lists and
        // my-schedule-dates, so lists is 2 and the oid is E1.
        int lists = segments.indexOf("lists");
        String eventOid = lists == 2 ? segments.get(1) : "";
        // Segments after the name, such as a date, are not read; a missing name becomes empty and
        // ends in the unknown-list exception.
        String name = lists < 0 || lists + 1 >= segments.size() ? "" : segments.get(lists + 1);
        boolean dates = name.endsWith("-dates");
        // Six is the length of -dates, so my-schedule-dates becomes my-schedule.
        String listName = dates ? name.substring(0, name.length() - 6) : name;
        String sql;
        if ("activity-tracks".equals(listName)) {
            sql = ACTIVITY_TRACKS;
        } else if ("my-schedule".equals(listName)) {
            sql = MY_SCHEDULE;
        } else {
            throw new IllegalArgumentException("Unknown list: " + uri);
        }
        // These two come first so that they line up with ?1 and ?2 in the template.
        List<String> args = new ArrayList<>(Arrays.asList(eventOid, User.getInstance().getIdent()));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (dates && "my-schedule".equals(listName)) {
            // The days offered match the My Schedule list, which leaves declined invitations out.
            selection = DatabaseUtils.concatenateWhere(selection, "ifnull(my_invitation_state, '') != ?");
            // Added last to match the ? that concatenateWhere placed after the caller's selection.
            args.add(ScheduleItemInvitee.State.DECLINED.value());
        }
        SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
        SQLiteQueryBuilderHolder builder = db.getSQLiteQueryBuilder();
        // Wrapping the template as a subquery lets projections, selections and sort orders use its
        // column aliases.
        builder.setTables("(" + sql + ")");
        // Date lists group and sort by date(start_datetime), giving one row per day whose strftime
        // text holds year, month, day and weekday number, with Sunday as 0; the caller's
        // projection and sortOrder are ignored.
        Cursor cursor = dates
                ? builder.query(new String[]{"strftime('%Y %m %d %w', start_datetime) AS display_text",
                        "date(start_datetime) AS day"}, selection, args.toArray(new String[0]), "day", null, "day")
                : builder.query(projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        if (dates) {
            cursor = toDates(db, eventOid, cursor);
        }
        // Any change notified under the event's URI reaches the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(),
                new Uri.Builder().scheme("content").authority(AUTHORITY).encodedPath("events/" + Uri.encode(eventOid)).build());
        return cursor;
    }

    /** _id and display_text per day within the event, with the before/after labels when items fall outside. */
    private Cursor toDates(SQLiteDatabaseHolder db, String eventOid, Cursor days) {
        // With no events row both bounds stay null, and every day counts as within the event.
        String start = null, end = null;
        try (Cursor event = db.query("events", new String[]{"date(start_date)", "date(end_date)"}, "oid = ?",
                new String[]{eventOid}, null, null, null)) {
            if (event.moveToFirst()) {
                start = event.getString(0);
                end = event.getString(1);
            }
        }
        boolean before = false, after = false;
        List<String> texts = new ArrayList<>();
        try {
            while (days.moveToNext()) {
                String day = days.getString(1);
                // A null start_datetime groups into a null day, which is skipped.
                if (day == null) {
                    continue;
                }
                // date() gives yyyy-MM-dd text, whose string order is calendar order, so compareTo
                // places each day against the event's bounds.
                if (start != null && day.compareTo(start) < 0) {
                    // Days outside the event are not listed one by one; each side collapses into a
                    // single label that is added after the loop.
                    before = true;
                } else if (end != null && day.compareTo(end) > 0) {
                    after = true;
                } else {
                    texts.add(days.getString(0));
                }
            }
        } finally {
            // Closed here because only the MatrixCursor built below reaches the caller.
            days.close();
        }
        if (before) {
            texts.add(0, getContext().getString(R.string.schedule_schedule_before_event));
        }
        if (after) {
            texts.add(getContext().getString(R.string.schedule_schedule_after_event));
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_text"});
        // _id is the row position, so the before label, when present, gets 0.
        for (int id = 0; id < texts.size(); id++) {
            cursor.addRow(new Object[]{id, texts.get(id)});
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Lists are read-only: " + uri);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Lists are read-only: " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Lists are read-only: " + uri);
    }
}
