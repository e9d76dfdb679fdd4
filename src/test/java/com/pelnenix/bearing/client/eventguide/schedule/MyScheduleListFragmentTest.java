/*
 * Drives the schedule screen end to end under Robolectric. It seeds an event running from
 * yesterday to tomorrow, plus schedule items and invitations, through TestData. It then launches
 * GuideActivity with the fragment class name as an extra and reads the date spinner labels and the
 * texts rendered in the recycler view. All dates are built relative to the current day in the
 * default time zone, so the test does not depend on a fixed calendar date. The list fills
 * asynchronously, so waitFor pumps the main looper until an expected text appears before anything
 * is asserted.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleListFragmentTest {

    /**
     * Shifts the current day by offset days and formats it with the pattern; literal parts such as
     * 12:00:00 pass through unchanged because digits and colons are not pattern letters.
     */
    static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * Inserts an item that starts and ends at noon on the given day offset, plus one invitee row
     * that reuses the item oid and ties it to a user and an invitation state.
     */
    static void item(String oid, int day, String user, String state) {
        String at = day(day, "yyyy-MM-dd 12:00:00");
        TestData.insert("schedule_items", "oid", oid, "event_oid", "e1", "name", oid, "start_datetime", at, "end_datetime", at);
        TestData.insert("schedule_item_invitees", "oid", oid, "schedule_item_oid", oid, "user_ident", user, "state", state);
    }

    /**
     * Polls at most 300 times, each round running pending main-looper tasks and sleeping 10 ms, so
     * about three seconds in all; it returns the texts whether or not the target appeared, so a
     * failing assertion shows what was rendered.
     */
    static String waitFor(View list, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !texts(list).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return texts(list);
    }

    /**
     * Recursively collects each TextView's text in child order, each followed by '|'.
     */
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void showsTheEventDaysAndTheUsersItemsOfTheChosenDay() throws Exception {
        // The event spans 09:00 yesterday to 17:00 tomorrow, which gives three day entries.
        TestData.selectEvent("e1", TimeZone.getDefault().getID(), day(-1, "yyyy-MM-dd 09:00:00"),
                day(1, "yyyy-MM-dd 17:00:00"), "1", "0", "0");
        TestData.logIn("u1", "u1@x", false);
        String at = day(0, "yyyy-MM-dd 10:00:00");
        // A 10:00 activity today, linked through the added schedule item; today's list is expected
        // to show its 10:00 time.
        TestData.insert("activities", "oid", "talk", "event_oid", "e1", "start_datetime", at, "end_datetime", at);
        TestData.insert("schedule_items", "oid", "added", "event_oid", "e1", "activity_oid", "talk");
        item("coffee", 0, "u1", "accepted");
        item("lunch", 0, "u1", "declined");
        item("others", 0, "u2", "accepted");
        item("dinner", 1, "u1", "pending");
        item("party", 2, "u1", "declined"); // after the event, but declined: no "After Event" day
        var activity = Robolectric.buildActivity(GuideActivity.class, new Intent().putExtra("fragment",
                MyScheduleListFragment.class.getName()).putExtra("launch_item_display_name", "My Schedule")).setup().get();
        Spinner spinner = activity.findViewById(R.id.cc_event_guide_schedule_spinner);
        View list = activity.findViewById(R.id.recycler_view);
        // Waits for the first load by looking for coffee, the accepted item for today.
        String today = waitFor(list, "coffee"), days = "";
        for (int i = 0; i < spinner.getCount(); i++) {
            days += ((TextView) spinner.getAdapter().getView(i, null, spinner)).getText() + "|";
        }
        String label = "EEEE, MMMM dd|";
        // Exactly three day labels and no Before or After Event entries, because the only item
        // outside the event range is declined.
        assertEquals(day(-1, label) + day(0, label) + day(1, label), days);
        // Position 1 is today, the middle day, so the spinner starts on the current date.
        assertEquals(1, spinner.getSelectedItemPosition());
        // Only u1's non-declined items of today should show: lunch is declined, others belongs to
        // u2, and dinner is tomorrow.
        assertTrue(today, today.contains("10:00") && !today.contains("lunch") && !today.contains("others")
                && !today.contains("dinner"));

        // Choosing tomorrow reloads the list; after dinner appears, today's coffee must be gone.
        spinner.setSelection(2);
        assertFalse(waitFor(list, "dinner").contains("coffee"));
    }
}
