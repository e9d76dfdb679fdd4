/*
 * Binds one schedule row through ScheduleListRecyclerAdapter and reads back the pill label, the
 * add toggle and the pending spinner of the resulting view. Each case builds a one-row
 * MatrixCursor, turns it into a ScheduleListItemViewModel and hands it to the adapter with the
 * add-to-schedule and capacity switches set. It then binds a fresh view holder. Rows with an
 * activity oid exercise seat capacity and reservation states, while rows without one exercise
 * invitation state and invitee counts. Clicking a bound row starts an activity whose data URI
 * names the table and the oid.
 */
package com.pelnenix.bearing.client.eventguide.schedule.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListItemViewHolderTest {

    /**
     * Supplies the context for inflating rows and records the activities that clicks start.
     */
    private final Activity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();

    /**
     * Column names in the order bind takes its values; a case passes only as many values as it
     * needs.
     */
    private static final String[] COLS = {"activity_oid", "schedule_item_oid", "registration_status", "capacity_type",
            "session_state", "session_external_source", "my_invitation_state", "my_invitation_is_organizer",
            "sent_invitees_count", "non_declined_sent_invitees_count", "is_editable"};

    private View bind(boolean addEnabled, boolean capacityOn, String... values) {
        // Trimming the columns to the number of values makes later columns absent from the cursor
        // rather than null.
        MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(COLS, values.length));
        cursor.addRow(values);
        cursor.moveToFirst();
        ScheduleListRecyclerAdapter adapter = new ScheduleListRecyclerAdapter(TimeZone.getTimeZone("UTC"), new SimpleDateFormat("HH:mm"));
        adapter.setScheduleAddEnabled(addEnabled);
        adapter.setSessionCapacityIntegrationEnabled(capacityOn);
        adapter.setItems(Collections.singletonList(ScheduleListItemViewModel.buildScheduleListItemViewModel(cursor)));
        ScheduleListItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    /**
     * Summarises a row as the pill text, or none if the pill is hidden. It then appends toggle if
     * the add toggle shows, on if the toggle is selected, and spinner if the pending spinner
     * shows.
     */
    private static String shown(View row) {
        TextView pill = row.findViewById(R.id.schedule_item_pill_view);
        View toggle = row.findViewById(R.id.list_add_schedule);
        return (pill.getVisibility() == View.VISIBLE ? pill.getText() : "none")
                + (toggle.getVisibility() == View.VISIBLE ? " toggle" : "") + (toggle.isSelected() ? " on" : "")
                + (row.findViewById(R.id.pending_action_spinner).getVisibility() == View.VISIBLE ? " spinner" : "");
    }

    @Test
    public void pillAndToggleRules() {
        // An open limited session with no reservation shows Open seats and an unselected toggle.
        assertEquals("Open seats toggle", shown(bind(true, true, "a1", null, null, "limited", "open")));
        // A registered schedule item selects the toggle and shows Reserved.
        assertEquals("Reserved toggle on", shown(bind(true, true, "a1", "s1", "registered", "limited", "open")));
        assertEquals("Full", shown(bind(true, true, "a1", null, null, "limited", "full")));
        // A non-null session_external_source hides the toggle and shows Managed externally, even
        // with seats open.
        assertEquals("Managed externally", shown(bind(true, true, "a1", null, null, "limited", "open", "crm")));
        assertEquals("Reservation pending spinner",
                shown(bind(true, true, "a1", "s1", "pending_registration", "limited", "open")));
        // With capacity integration off, the pill is hidden even for a full session, while the
        // toggle stays.
        assertEquals("none toggle", shown(bind(true, false, "a1", null, null, "limited", "full")));
        // With adding disabled, the toggle is hidden and the pill remains.
        assertEquals("Open seats", shown(bind(false, true, "a1", null, null, "limited", "open")));
        // Invitation rows: state, organizer flag, sent count, non-declined count and editable flag
        // decide the pill; a pending invitee sees Pending.
        assertEquals("Pending", shown(bind(true, true, null, "s2", null, null, null, null, "pending", "0", "1", "1", "0")));
        assertEquals("Accepted", shown(bind(true, true, null, "s2", null, null, null, null, "accepted", "0", "1", "1", "0")));
        // An organizer with non-declined invitees sees Host.
        assertEquals("Host", shown(bind(true, true, null, "s2", null, null, null, null, "accepted", "1", "2", "1", "1")));
        // An organizer whose non-declined count is 0 sees All declined.
        assertEquals("All declined", shown(bind(true, true, null, "s2", null, null, null, null, "accepted", "1", "2", "0", "1")));
    }

    @Test
    public void tapOpensDetail() {
        bind(true, true, "a1").performClick();
        // An activity row opens the activities detail URI.
        assertEquals("nx://detail?tableName=activities&oid=a1", shadowOf(activity).getNextStartedActivity().getDataString());
        // A row without an activity oid opens its schedule_items record by the item oid.
        bind(true, true, null, "s2", null, null, null, null, "pending", "0", "1", "1", "0").performClick();
        assertEquals("nx://schedule_items?tableName=schedule_items&oid=s2",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
