/*
 * Robolectric tests of the attendee picker. open stores an event with four attendees, starts the
 * picker with one immutable and one preselected attendee, and checks the title, the hosted
 * fragment and the action bar. tap clicks list rows and reports each row's text and check state.
 * assertReturned checks that the activity is finishing with RESULT_OK and compares the returned
 * attendee oids in order.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel.Type;
import com.pelnenix.bearing.client.model.Attendee;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AttendeePickerActivityTest {
    private AttendeePickerActivity picker;

    // Ann immutable, Carl selected, Eve not; Olga is of another event.
    private void open(Type type, String title, Class<?> fragment) {
        TestData.selectEvent("e1", "UTC", "2024-05-01 09:00:00", "2024-05-01 18:00:00", "1", "0", "0");
        // Rows are triples of oid, event oid and first name; a4 belongs to e2, so the list is
        // expected to show three rows.
        String[] rows = {"a1", "e1", "Ann", "a2", "e1", "Carl", "a3", "e1", "Eve", "a4", "e2", "Olga"};
        for (int i = 0; i < rows.length; i += 3) {
            TestData.insert("attendees", "oid", rows[i], "event_oid", rows[i + 1], "first_name", rows[i + 2], "last_name", "Lee");
        }
        // a1 goes in as the immutable attendee and a2 as already selected, which is why a1 and a2
        // start checked and a3 does not.
        picker = Robolectric.buildActivity(AttendeePickerActivity.class, AttendeePickerActivity.buildAttendeePickerIntent(
                RuntimeEnvironment.getApplication(), type, new Attendee[] {new Attendee("a1", "Ann", "Lee", null)},
                new ArrayList<>(List.of(new Attendee("a2", "Carl", "Lee", null))))).setup().get();
        // Runs queued main-looper work, such as the list load, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, picker.getTitle().toString());
        assertEquals(fragment, picker.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(4, picker.getSupportActionBar().getDisplayOptions() & 4); // up arrow
    }

    private String tap(int... positions) {
        ListView list = picker.findViewById(R.id.attendee_picker_list);
        String s = "";
        // performItemClick takes the row view, its position and its id; the position is passed for
        // both.
        for (int p : positions) list.performItemClick(list.getChildAt(p), p, p);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            // Each row adds its text plus "+ " when checked or "- " when not.
            s += row.getText() + (row.isChecked() ? "+ " : "- ");
        }
        return s;
    }

    private void assertReturned(String oids) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String got = "";
        for (Attendee a : shadowOf(picker).getResultIntent().<Attendee>getParcelableArrayListExtra("selectedAttendees")) got += a.getOid();
        assertEquals(oids, got);
    }

    @Test
    public void pickAndReturnWithUp() {
        open(Type.APPOINTMENT, "Select Attendees", AttendeePickerFragment.class);
        assertEquals("Ann Lee+ Carl Lee+ Eve Lee- ", tap());
        // Tapping all three rows leaves a1 checked, so the immutable row ignores taps, while a2
        // unchecks and a3 checks.
        assertEquals("Ann Lee+ Carl Lee- Eve Lee+ ", tap(0, 1, 2));
        shadowOf(picker).clickMenuItem(android.R.id.home);
        // Only a3 comes back: the immutable a1 stays out of the returned selection.
        assertReturned("a3");
    }

    @Test
    public void messagePickerClosesOnChildResult() {
        open(Type.MESSAGE, "Select Recipients", MessageRecepientPickerFragment.class);
        // Checks a3 in addition to the preselected a2.
        tap(2);
        Intent child = new Intent("child");
        picker.startActivityForResult(child, 901);
        shadowOf(picker).receiveResult(child, Activity.RESULT_OK, null);
        // An OK result from the started child leaves the picker open.
        assertFalse(picker.isFinishing());
        shadowOf(picker).receiveResult(child, 902, null);
        // The other result code closes it, returning the preselected a2 and then the tapped a3.
        assertReturned("a2a3");
    }
}
