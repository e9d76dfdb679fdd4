/*
 * One Robolectric test drives the schedule list end to end. It stores an event, a track, a
 * location and one session, opens GuideActivity on BaseScheduleListFragment, and checks the row's
 * texts. Tapping the row's toggle must then store a schedule item, show a toast, select the toggle
 * and record two game actions.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.TestData;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseScheduleListFragmentTest {

    @Test
    public void showsStoredSessionsAndToggleStoresScheduleItem() {
        // Runs AsyncTask work inline on the calling thread, so stored rows load without a
        // background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestData.selectEvent("e1", "UTC", "2030-05-01 08:00:00", "2030-05-02 18:00:00", "1", "0", "0");
        TestData.insert("tracks", "oid", "t1", "event_oid", "e1", "name", "Keynotes", "color", "#FF0000");
        TestData.insert("locations", "oid", "l1", "event_oid", "e1", "name", "Hall A");
        // The session links to the track and location by oid, so the row can show their names.
        TestData.insert("activities", "oid", "a1", "event_oid", "e1", "name", "Opening", "track_oid", "t1",
                "location_oid", "l1", "start_datetime", "2030-05-01 09:00:00", "end_datetime", "2030-05-01 10:00:00");
        // The fragment extra names the class to host, and the display name becomes the activity
        // title.
        Intent intent = new Intent(ApplicationDelegate.getContext(), GuideActivity.class)
                .putExtra("fragment", BaseScheduleListFragment.class.getName())
                .putExtra("launch_item_display_name", "Sessions");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sessions", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Texts are joined with a space after each; the 09:00 start is expected as "9:00 AM", in
        // 12-hour form.
        assertEquals("Opening Hall A Keynotes 9:00 AM 10:00 AM ", text(row, R.id.list_name, R.id.list_location,
                R.id.list_track, R.id.list_start_time, R.id.list_end_time));
        View toggle = row.findViewById(R.id.list_add_schedule);
        assertFalse(toggle.isSelected());

        // Idling afterwards lets the stored item, the toast and the re-bound row settle before the
        // checks.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = StorageManager.getInstance().getWritableDatabase().query("schedule_items",
                new String[]{"activity_oid", "event_oid", "registration_status"}, null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Only the first stored row is read; its status must be "registered".
            assertEquals("a1 e1 registered", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        assertEquals("Added to your schedule", ShadowToast.getTextOfLatestToast());
        // The row is looked up again because the list may have bound a new view after the change.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_add_schedule).isSelected());
        StringBuilder actions = new StringBuilder();
        try (Cursor c = activity.getContentResolver().query(GameContentProvider.getUri("player_actions"),
                new String[]{"trigger_name"}, null, null, null)) {
            while (c.moveToNext()) actions.append(c.getString(0)).append(' ');
        }
        // Both the earlier schedule view and the add are recorded, in that order.
        assertEquals("VIEW_SCHEDULE ADD_SESSION ", actions.toString());
    }

    /**
     * Reads each id's TextView text, adding a space after each.
     */
    private static String text(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append(((TextView) row.findViewById(id)).getText()).append(' ');
        return texts.toString();
    }
}
