/*
 * Picks a status hint code from the invitation facts.
 */
package com.pelnenix.bearing.client.eventguide.detail.model;

import com.pelnenix.bearing.client.model.ScheduleItemInvitee;

public class Appointment {

    /**
     * 1 host, 2 host whose invitees all declined, 3 invitation pending, 4 invitation accepted,
     * 0 nothing to show.
     */
    public static int getAppointmentStatusHint(int nonDeclinedSent, boolean isHost, boolean isEditable,
                                               ScheduleItemInvitee.State myState) {
        // Hosts are decided first, so their editability and own state are ignored; 0 non-declined
        // invitations sent gives 2.
        if (isHost) {
            return nonDeclinedSent == 0 ? 2 : 1;
        }
        // An editable item gives no invitee hint, even when pending, and a declined invitee also
        // gets 0.
        if (!isEditable) {
            if (myState == ScheduleItemInvitee.State.PENDING) {
                return 3;
            }
            if (myState == ScheduleItemInvitee.State.ACCEPTED) {
                return 4;
            }
        }
        return 0;
    }
}
