/*
 * Turns one row of a schedule query cursor into a plain holder of public fields for a list item.
 * The factory reads each value by column name, so a cursor without a column leaves that field
 * null, false or 0. It then derives the scheduled and pending flags from the schedule item oid and
 * the registration status. getCapacityStatus passes these flags, along with the caller's list kind
 * and user, to Session to get the capacity status.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.util.CCLogger;

public class ScheduleListItemViewModel
{
    //region constants ///////////////////////////////////////////
    private static final String TAG = ScheduleListItemViewModel.class.getSimpleName();
    //endregion///////////////////////////////////////////////////

    //region fields//////////////////////////////////////////////////////
    public String oid;
    public String name;
    public String track;
    public String trackColor;
    /**
     * Kept as raw column text; in this class, only getCapacityStatus uses it, along with
     * sessionState and sessionExternalSource.
     */
    public String capacityType;
    public String sessionState;
    public String sessionExternalSource;
    public String appointmentType;
    public String location;
    public String startDateTime;
    public String endDateTime;
    public String assetUrl;
    public String iconName;
    public String scheduleItemOid;
    public String activityOid;
    public String myInvitationState;
    public boolean isEditable;
    public boolean isOrganizer;
    /**
     * Counts are parsed from text columns; a missing or unparsable value reads as 0 and does not
     * fail the row.
     */
    public int numOfInviteesSent;
    public int numOfNoneDeclinedSent;
    public String registrationStatus;

    public boolean isProcessingUserAction = false;          //   this will be set based on session's registration status
    public boolean isReservationPending = false;            //   this will be set based on session's registration status
    public boolean isScheduled = false;                     //   set when the item has a schedule item oid
    //endregion/////////////////////////////////////////////////////////////////


    public static ScheduleListItemViewModel buildScheduleListItemViewModel (Cursor cursor)
    {
        ScheduleListItemViewModel model = new ScheduleListItemViewModel();

        // Every value comes from the row the cursor currently points at, so the caller must
        // position the cursor first.
        model.oid                   = getCursorStringValue(cursor, "oid");
        model.name                  = getCursorStringValue(cursor,"name");
        model.location              = getCursorStringValue(cursor, "location_name");
        model.track                 = getCursorStringValue(cursor, "track_name");
        model.trackColor            = getCursorStringValue(cursor, "track_color");
        model.startDateTime         = getCursorStringValue(cursor, "start_datetime");
        model.endDateTime           = getCursorStringValue(cursor, "end_datetime");
        model.assetUrl              = getCursorStringValue(cursor, "asset_url");
        model.iconName              = getCursorStringValue(cursor, "icon_name");
        model.scheduleItemOid       = getCursorStringValue(cursor, "schedule_item_oid");
        model.registrationStatus    = getCursorStringValue(cursor, "registration_status");
        model.activityOid           = getCursorStringValue(cursor, "activity_oid");
        model.myInvitationState     = getCursorStringValue(cursor, "my_invitation_state");
        // Booleans are stored as text in the cursor and are converted by getCursorBooleanValue.
        model.isEditable            = getCursorBooleanValue(cursor,"is_editable");
        model.isOrganizer           = getCursorBooleanValue(cursor,"my_invitation_is_organizer");
        model.numOfInviteesSent     = getCursorIntegerValue(cursor,"sent_invitees_count");
        model.numOfNoneDeclinedSent = getCursorIntegerValue(cursor,"non_declined_sent_invitees_count");
        // Set before the registration check below, which may turn it back off.
        model.isScheduled           = !TextUtils.isEmpty(model.scheduleItemOid);
        model.sessionState          = getCursorStringValue(cursor, "session_state");
        model.capacityType          = getCursorStringValue(cursor, "capacity_type");
        model.sessionExternalSource = getCursorStringValue(cursor, "session_external_source");
        model.appointmentType       = getCursorStringValue(cursor, "appointment_type");

        //config user scheduling action as session's registration status
        if( (model.registrationStatus!= null) &&
            (model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_registration.name()) ||
             model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_unregistration.name())))
        {
            // Either pending status marks a user action in progress. For example,
            // pending_registration with a schedule item oid ends with isScheduled false, while
            // pending_unregistration leaves isScheduled as derived from the oid.
            model.isProcessingUserAction = true;
            model.isReservationPending = true;
            if (model.registrationStatus.equals(ScheduleItem.RegistrationStatus.pending_registration.name()))
            {
                model.isScheduled = false;
            }
        }

        return model;
    }

    public int getCapacityStatus(boolean isMySchedule, @NonNull User user)
    {
        // Uses the flags as adjusted by the factory, so a pending registration counts as not
        // scheduled here.
        return Session.getCapacityStatus(this.isScheduled, this.capacityType, this.sessionState,
                this.isReservationPending, isMySchedule, this.sessionExternalSource, user);
    }

    // --------------------------------------------------//
    // ---------- Common Cursor Helper Methods ----------//
    // --------------------------------------------------//

    @Nullable
    private static String getCursorStringValue(Cursor cursor, @NonNull String column)
    {
        int columnIndex = cursor.getColumnIndex(column);

        // If the column doesn't exist in the cursor, then value will be null.
        // getColumnIndex returns -1 if the column isn't found
        return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
    }

    private static boolean getCursorBooleanValue(Cursor cursor, @NonNull String column)
    {
        // A missing column or SQL NULL gives false; any other text is interpreted by
        // DatabaseQueryHelper.
        String cursorValue = getCursorStringValue(cursor, column);

        return (cursorValue != null && DatabaseQueryHelper.convertStringToBoolean(cursorValue));
    }

    private static int getCursorIntegerValue(Cursor cursor, @NonNull String column)
    {
        String cursorValue = getCursorStringValue(cursor, column);

        // Stays 0 for a missing column, NULL, empty text or text that does not parse: "12" gives
        // 12, while "12a" logs a warning and gives 0.
        int cursorIntegerValue = 0;
        if(!TextUtils.isEmpty(cursorValue))
        {
            try
            {
                cursorIntegerValue = Integer.parseInt(cursorValue);
            }
            catch (NumberFormatException e)
            {
                CCLogger.warn(TAG, "parseStringToInt", e.getMessage());
            }
        }
        return cursorIntegerValue;
    }
}
