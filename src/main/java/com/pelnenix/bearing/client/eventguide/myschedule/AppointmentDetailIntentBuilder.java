/*
 * Turns a schedule item oid into an nx URL on the schedule_items table, has IntentBuilder make the
 * base activity intent from it, and adds the event oid, name and appointment type as extras.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * Builds the intent opening an appointment (a schedule item with no activity) in the detail
 * screen; its name, type and event go along as extras.
 */
public class AppointmentDetailIntentBuilder {

    private final Event event;
    private final String scheduleItemOid;
    private final String name;
    private final String appointmentType;

    public AppointmentDetailIntentBuilder(Event event, String scheduleItemOid, String name, String appointmentType) {
        this.event = event;
        this.scheduleItemOid = scheduleItemOid;
        this.name = name;
        this.appointmentType = appointmentType;
    }

    public Intent build(Context context) {
        // appendQueryParameter encodes the oid, so characters such as & or = in it cannot break
        // the query string.
        String url = Uri.parse("nx://schedule_items").buildUpon()
                .appendQueryParameter("tableName", "schedule_items")
                .appendQueryParameter("oid", scheduleItemOid)
                .toString();
        return new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, url)
                .putExtra("event_oid", event != null ? event.getOid() : null)
                .putExtra("name", name)
                .putExtra("appointment_type", appointmentType);
    }
}
