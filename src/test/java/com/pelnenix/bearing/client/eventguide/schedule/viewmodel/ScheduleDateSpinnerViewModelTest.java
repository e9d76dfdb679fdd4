/*
 * Checks ScheduleDateSpinnerViewModel.setupCursorWithEventRange, which takes a cursor of spinner
 * texts and an event and returns the cursor the date spinner should show. For events of up to
 * seven days it returns a new cursor listing every event day and closes the one it was given.
 * Before Event and After Event survive only when the given cursor has them first and last. For an
 * eight-day event the given cursor is returned as is, unless it is empty or null, in which case
 * only the first day is listed.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import static org.junit.Assert.*;

import android.database.*;

import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDateSpinnerViewModelTest {

    /**
     * Selects an event starting 08:00 on 13 January 2015 in Auckland and ending at end; the end
     * string also serves as the event oid.
     */
    static Event event(String end) {
        TestData.selectEvent(end, "Pacific/Auckland", "2015-01-13 08:00:00", end, "1", "0", "0");
        return Event.getSelectedEvent();
    }

    static Cursor cursor(String... texts) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_text"});
        for (String text : texts) {
            cursor.addRow(new Object[]{cursor.getCount(), text});
        }
        return cursor;
    }

    /**
     * Reads column 1, display_text, from each row of the returned cursor.
     */
    static String days(Cursor given, Event event) {
        Cursor cursor = ScheduleDateSpinnerViewModel.setupCursorWithEventRange(given, event);
        String texts = "";
        while (cursor.moveToNext()) {
            texts += cursor.getString(1) + "|";
        }
        return texts;
    }

    @Test
    public void listsTheDaysOfShortEventsAndPassesLongOnesThrough() {
        String three = "2015 01 13 2|2015 01 14 3|2015 01 15 4|";
        assertEquals("2015 01 13 2|", days(cursor("2015 01 13 2"), event("2015-01-13 18:00:00")));
        // An end of 01:00 on the 15th still counts the 15th as an event day.
        Event e = event("2015-01-15 01:00:00");
        Cursor replaced = cursor("2015 01 14 3");
        assertEquals(three, days(replaced, e));
        assertTrue(replaced.isClosed());
        assertEquals(three, days(cursor(), e));
        // The reversed pair is dropped, but in order they wrap the days.
        assertEquals(three, days(cursor("After Event", "Before Event"), e));
        assertEquals("Before Event|" + three + "After Event|", days(cursor("Before Event", "2015 01 14 3", "After Event"), e));
        // An event running through 19 January yields seven days.
        assertEquals(7, days(cursor(), event("2015-01-19 23:00:00")).split("\\|").length);
        // At eight days the given cursor passes through untouched.
        Event eightDays = event("2015-01-20 08:00:00");
        Cursor given = cursor("Before Event", "2015 01 16 5");
        assertSame(given, ScheduleDateSpinnerViewModel.setupCursorWithEventRange(given, eightDays));
        Cursor none = cursor();
        assertEquals("2015 01 13 2|", days(none, eightDays));
        assertTrue(none.isClosed());
        assertEquals("2015 01 13 2|", days(null, eightDays));
    }
}
