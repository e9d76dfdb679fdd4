/*
 * Shows a single-choice dialog with event time and local time for the event named in the
 * arguments. Picking one stores it for that event through TimeZoneDisplay, sends a local broadcast
 * so listening schedule screens can redraw, and closes the dialog.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;

/**
 * Lets the user show an event's times in the event's time zone or the device's, with the current
 * choice checked. A choice is stored and announced to the schedule lists.
 */
public class ScheduleTimeZoneDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String eventOid = args.getString("event_oid");
        // The order must match labels: the picked index selects the type, 0 for event and 1 for
        // local.
        final TimeZoneDisplay.DisplayType[] types = {TimeZoneDisplay.DisplayType.EVENT, TimeZoneDisplay.DisplayType.LOCAL};
        // Any value but LOCAL, including a missing argument, checks the event time entry.
        int checked = args.getSerializable("event_time_zone_display_type") == TimeZoneDisplay.DisplayType.LOCAL ? 1 : 0;
        CharSequence[] labels = {getString(R.string.schedule_time_zone_event_time), getString(R.string.schedule_time_zone_local_time)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.schedule_time_zone_dialog_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    TimeZoneDisplay.setTimeZoneDisplayType(eventOid, types[which]);
                    // Sent after the choice is stored, so receivers reading TimeZoneDisplay see
                    // the new type.
                    LocalBroadcastManager.getInstance(requireContext())
                            .sendBroadcast(new Intent("com.pelnenix.bearing.client.eventguide.schedule"));
                    dismiss();
                })
                .create();
    }
}
