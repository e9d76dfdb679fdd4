/*
 * Checks DateSpinnerAdapter over a cursor of display_text rows: Before Event, day strings such as
 * 2015 01 13 2, and After Event. A well-formed day string yields a dashed lookup value and a
 * weekday label, while any other text is used unchanged for both. getClosestPositionToDate maps a
 * moment in the event's time zone to the matching day row, or to the Before or After row.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.widget.TextView;

import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DateSpinnerAdapterTest {

    /**
     * Builds a MatrixCursor whose _id is the row index and wraps it in the adapter.
     */
    static DateSpinnerAdapter adapter(String... texts) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_text"});
        for (String text : texts) {
            cursor.addRow(new Object[]{cursor.getCount(), text});
        }
        return new DateSpinnerAdapter(ApplicationDelegate.getContext(), cursor);
    }

    /**
     * Returns half past the given hour on a 2015 date in Auckland time; month is 1-based here and
     * shifted for Calendar.
     */
    static Calendar at(int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Auckland"));
        c.set(2015, month - 1, day, hour, 30);
        return c;
    }

    @Test
    public void readsLookupValuesAndDisplayTexts() {
        DateSpinnerAdapter a = adapter("Before Event", "2015 01 13 2", "2015 01 14 3x", "After Event");
        String shown = "";
        for (int i = 0; i < 4; i++) {
            shown += a.getDateLookupValue(i) + "=" + ((TextView) a.getView(i, null, null)).getText() + "|";
        }
        // 2015 01 14 3x does not parse, so its raw text serves as both the lookup value and the
        // label.
        assertEquals("Before Event=Before Event|2015-01-13=Tuesday, January 13|2015 01 14 3x=2015 01 14 3x|"
                + "After Event=After Event|", shown);
    }

    @Test
    public void findsThePositionClosestToADate() {
        TestData.selectEvent("e1", "Pacific/Auckland", "2015-01-13 09:00:00", "2015-01-15 17:00:00", "1", "0", "0");
        Event e = Event.getSelectedEvent();
        DateSpinnerAdapter a = adapter("Before Event", "2015 01 13 2", "2015 01 14 3", "2015 01 15 4", "After Event");
        // 23:30 on 14 January maps to position 2, the row for the 14th.
        assertEquals(2, a.getClosestPositionToDate(e, at(1, 14, 23)));
        // A time before the event start gives the Before Event row, and any time after the end
        // gives After Event, even weeks later.
        assertEquals(0, a.getClosestPositionToDate(e, at(1, 1, 8)));
        assertEquals(4, a.getClosestPositionToDate(e, at(1, 16, 8)));
        assertEquals(4, a.getClosestPositionToDate(e, at(2, 1, 8)));
        // An empty cursor gives -1.
        assertEquals(-1, adapter().getClosestPositionToDate(e, at(1, 14, 8)));
    }
}
