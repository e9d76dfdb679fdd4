/*
 * Seeds schedule items and invitations for one event day, runs
 * MyScheduleListViewModel.loadScheduleListData and collects the item names its callback delivers.
 * Loading finishes asynchronously, so the test pumps the main looper until the callback has filled
 * in the names. The expected result keeps the activity-backed item and the user's accepted and
 * pending invitations, and drops the declined one.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnenix.bearing.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleListViewModelTest {

    /**
     * Inserts an item starting on the given January 2015 day and time, with an invitee row keyed
     * by the item name; a null user and state give an invitee row without them.
     */
    static void item(String name, String activity, String start, String user, String state) {
        TestData.insert("schedule_items", "oid", name, "event_oid", "e1", "activity_oid", activity, "name", name,
                "start_datetime", "2015-01-" + start);
        TestData.insert("schedule_item_invitees", "oid", name, "schedule_item_oid", name, "user_ident", user, "state", state);
    }

    @Test
    public void listsTheUsersItemsOfTheDayWithoutDeclinedInvitations() throws Exception {
        TestData.selectEvent("e1", "UTC", "2015-01-13 08:00:00", "2015-01-15 18:00:00", "1", "0", "0");
        TestData.logIn("u1", "u1@x", false);
        TestData.insert("activities", "oid", "a1", "event_oid", "e1");
        // Talk has an activity but no invitee user, which the user clause still admits.
        item("Talk", "a1", "13 10:00:00", null, null);
        item("Coffee", null, "13 11:00:00", "u1", "accepted");
        item("Lunch", null, "13 11:30:00", "u1", "declined");
        item("Drinks", null, "13 12:00:00", "u1", "pending");
        MyScheduleListViewModel model = new MyScheduleListViewModel();
        // A one-element array lets the lambda append to the result.
        String[] names = {""};
        model.setCallback((previous, items) -> items.forEach(item -> names[0] += item.name + "|"));
        model.loadScheduleListData("2015-01-13", null, null, false);
        // At most 300 rounds of 10 ms, stopping as soon as any name has arrived.
        for (int i = 0; i < 300 && names[0].isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Talk|Coffee|Drinks|", names[0]);
    }
}
