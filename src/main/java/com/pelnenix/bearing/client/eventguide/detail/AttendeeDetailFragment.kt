/*
 * Shows an attendee's detail, titled by the full name of the stored attendee with the oid
 * argument; if none is found, the nxUrl is shown.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle

class AttendeeDetailFragment : DetailFragment() {
    override fun title(args: Bundle) =
        BR_DB_MANAGER.getDatabaseManager().getAttendeeDao().getAttendee(args.getString("oid"))?.fullName

    companion object {
        fun newInstance(tableName: String?, oid: String?, pathSegment: String?) = AttendeeDetailFragment()
            .withArgs(TABLE_ATTENDEES, mapOf("tableName" to tableName, "oid" to oid, "pathSegment" to pathSegment))
    }
}
