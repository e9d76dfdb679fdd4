package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.util.db.StorageManager

/** Holds the selected event's attendees for the attendee pickers. */
class AttendeePickerViewModel : ViewModel() {

    enum class Type { APPOINTMENT, MESSAGE }

    /** The attendees of the selected event, ordered by name; loaded on first use. */
    val attendees: List<Attendee> by lazy { loadAttendees() }

    private fun loadAttendees(): List<Attendee> {
        val eventOid = Event.getSelectedEventOid() ?: return emptyList()
        val result = ArrayList<Attendee>()
        StorageManager.getInstance().getWritableDatabase().query(
            "attendees", null, "event_oid = ?", arrayOf(eventOid), null, null,
            "first_name COLLATE NOCASE, last_name COLLATE NOCASE"
        )?.use { cursor ->
            while (cursor.moveToNext()) result.add(Attendee.fromCursor(cursor))
        }
        return result
    }
}
