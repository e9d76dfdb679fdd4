/*
 * Checks how ScheduleCriteriaHelper turns builder settings into an SQL selection, an argument
 * array and a list URI. One fully populated builder fixes the clause order: date, then the search
 * term on name and description, track filter, ignored state and logged-in user, then the four
 * start and end bounds. The arguments follow in the same order. The special date values Before
 * Event and After Event compare against the selected event's first or last day instead of matching
 * one day. ScheduleFilter is tested separately for how it reads repeated track parameters out of a
 * URL-style string.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.*;

import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCriteriaHelperTest {

    @Test
    public void clausesAndArgumentsFollowTheFixedOrder() {
        // UTC keeps the event's days exactly as written, 1 to 3 May 2030.
        TestData.selectEvent("e1", "UTC", "2030-05-01 08:00:00", "2030-05-03 18:00:00", "1", "0", "0");
        Event event = Event.getSelectedEvent();
        ScheduleCriteriaHelper all = new ScheduleCriteriaHelper.Builder().listName("my-schedule").selectedEvent(event)
                .dateValue("2030-05-02").searchTerm("ai").scheduleFilter(new ScheduleFilter("track=A&track=B"))
                .ignoreState(ScheduleItemInvitee.State.DECLINED).onlyLoggedInUser("u1").startTimeBefore("s<")
                .startTimeAfter("s>").endTimeBefore("e<").endTimeAfter("e>").build();
        // The term ai becomes %ai% twice, once per LIKE, and the two tracks give two placeholders.
        // The user clause also admits rows with no invitation that come from an activity.
        assertEquals("strftime('%Y-%m-%d', start_datetime) = ? AND ((name LIKE ? OR description LIKE ?))"
                + " AND (track_name IN (?, ?)) AND (ifnull(my_invitation_state, '') != ?) AND ((ifnull(my_invitation_ident, '') = ?"
                + " OR (my_invitation_ident IS NULL AND activity_oid IS NOT NULL))) AND (start_datetime < ?)"
                + " AND (start_datetime > ?) AND (end_datetime < ?) AND (end_datetime > ?)", all.getSelection());
        assertEquals(Arrays.asList("2030-05-02", "%ai%", "%ai%", "A", "B", "declined", "u1", "s<", "s>", "e<", "e>"),
                Arrays.asList(all.getSelectionArgs()));
        // The URI ends with the event oid, the list name and the date value.
        assertTrue(all.getListUri().toString().endsWith("/events/e1/lists/my-schedule/2030-05-02"));

        ScheduleCriteriaHelper before = new ScheduleCriteriaHelper.Builder().listName("activity-tracks")
                .selectedEvent(event).dateValue("Before Event").build();
        // Before Event compares against the event's first day, 2030-05-01.
        assertEquals("date(start_datetime) < date(?)", before.getSelection());
        assertArrayEquals(new String[]{"2030-05-01"}, before.getSelectionArgs());
        ScheduleCriteriaHelper after = new ScheduleCriteriaHelper.Builder().listName("activity-tracks")
                .selectedEvent(event).dateValue("After Event").build();
        // After Event compares against the event's last day, 2030-05-03.
        assertEquals("date(start_datetime) > date(?)", after.getSelection());
        assertArrayEquals(new String[]{"2030-05-03"}, after.getSelectionArgs());

        // No event on the builder: no date clause; no selection, null arguments.
        ScheduleCriteriaHelper none = new ScheduleCriteriaHelper.Builder().listName("activity-tracks")
                .dateValue("2030-05-02").scheduleFilter(new ScheduleFilter("nx://schedule")).onlyLoggedInUser("").build();
        // A filter without tracks and an empty user id add no clauses either, so the whole
        // selection is empty.
        assertEquals("", none.getSelection());
        assertNull(none.getSelectionArgs());
        // Even without an event on the builder, the URI still carries e1, the event selected at
        // the start of the test.
        assertTrue(none.getListUri().toString().endsWith("/events/e1/lists/activity-tracks/2030-05-02"));
    }

    @Test
    public void filterReadsRepeatedDecodedTrackParameters() {
        // Only track keys count. day is skipped, + decodes to a space and %26 to &, and the empty
        // track before #x adds no value.
        ScheduleFilter filter = new ScheduleFilter("nx://schedule?day=2&track=Main+Stage&track=R%26D&track=#x");
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        filter.buildFilterQuery(selection, args);
        assertTrue(filter.hasFilter());
        assertEquals("track_name IN (?, ?)", selection.toString());
        assertEquals(Arrays.asList("Main Stage", "R&D"), args);
        // A bare query string with no scheme is read as well.
        assertTrue(new ScheduleFilter("track=Keynotes").hasFilter());
        // tracks is a different key, and track appearing as a value does not count.
        assertFalse(new ScheduleFilter("nx://schedule?tracks=A&day=track").hasFilter());
        assertFalse(new ScheduleFilter(null).hasFilter());
    }
}
