/*
 * Checks how ScheduleListItemViewModel.buildScheduleListItemViewModel reads a cursor positioned on
 * one row. Registration status sets the scheduled, reservation-pending and processing flags, and
 * the schedule item oid must be non-empty for the row to count as scheduled. Missing columns leave
 * nulls or false, and an unparsable count falls back to 0.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import static org.junit.Assert.*;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListItemViewModelTest {

    /**
     * Creates a one-row cursor with the given columns, moves to that row and builds the model from
     * it.
     */
    private static ScheduleListItemViewModel row(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        cursor.moveToFirst();
        return ScheduleListItemViewModel.buildScheduleListItemViewModel(cursor);
    }

    @Test
    public void registrationStatusSetsScheduledAndPendingFlags() {
        String[] cols = {"schedule_item_oid", "registration_status"};
        String[] statuses = {"registered", "pending_registration", "pending_unregistration", null};
        // Each entry gives isScheduled, isReservationPending and isProcessingUserAction for the
        // status at the same index. Both pending statuses set the last two flags, but only
        // pending_unregistration keeps the row scheduled.
        String[] flags = {"true false false", "false true true", "true true true", "true false false"};
        for (int i = 0; i < statuses.length; i++) {
            ScheduleListItemViewModel m = row(cols, "s1", statuses[i]);
            assertEquals(flags[i], m.isScheduled + " " + m.isReservationPending + " " + m.isProcessingUserAction);
        }
        // An empty schedule_item_oid is not scheduled, even when registered.
        assertFalse(row(cols, "", "registered").isScheduled);
    }

    @Test
    public void columnsAreReadAndMissingOrBadOnesGiveDefaults() {
        ScheduleListItemViewModel m = row(new String[]{"oid", "name", "track_name", "location_name", "is_editable",
                "my_invitation_is_organizer", "sent_invitees_count", "non_declined_sent_invitees_count"},
                "a1", "Opening", "Keynotes", "Hall A", "yes", "0", "12", "abc");
        assertEquals("a1 Opening Keynotes Hall A", m.oid + " " + m.name + " " + m.track + " " + m.location);
        // yes reads as editable, 0 as not organizer, and abc as count 0.
        assertEquals("true false 12 0", m.isEditable + " " + m.isOrganizer + " " + m.numOfInviteesSent + " " + m.numOfNoneDeclinedSent);
        // Columns absent from the cursor leave null fields and a false flag.
        assertEquals("null null null false", m.activityOid + " " + m.startDateTime + " " + m.capacityType + " " + m.isScheduled);
    }
}
