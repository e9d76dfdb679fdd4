/*
 * Fixes the integer codes that Session.getCapacityStatus and Appointment.getAppointmentStatusHint
 * return for a set of argument combinations. The codes are compared as plain numbers, so each
 * assertion pins one combination to one code.
 */
package com.pelnenix.bearing.client.model;

import static org.junit.Assert.assertEquals;

import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void capacityStatusesAndAppointmentHints() {
        User user = User.getInstance();
        // With the fifth argument false, or an unlimited capacity type, the result is 0; otherwise
        // a non-empty source gives 5 and an empty one 2.
        assertEquals(0, Session.getCapacityStatus(true, "limited", "full", true, false, "x", user));
        assertEquals(0, Session.getCapacityStatus(true, "unlimited", "full", true, true, "x", user));
        assertEquals(5, Session.getCapacityStatus(true, "limited", "full", true, true, "x", user));
        assertEquals(2, Session.getCapacityStatus(true, "limited", "full", true, true, "", user));
        // With the fourth argument false and no source, the first argument picks 4 or 1, and an
        // open state turns the latter into 3.
        assertEquals(4, Session.getCapacityStatus(true, "limited", "full", false, true, null, user));
        assertEquals(1, Session.getCapacityStatus(false, "limited", "full", false, true, null, user));
        assertEquals(3, Session.getCapacityStatus(false, "limited", "open", false, true, null, user));

        State pending = State.PENDING, accepted = State.ACCEPTED;
        // A declined state gives 0, as does a true third argument with a pending state.
        assertEquals(2, Appointment.getAppointmentStatusHint(0, true, false, pending));
        assertEquals(1, Appointment.getAppointmentStatusHint(2, true, true, accepted));
        assertEquals(3, Appointment.getAppointmentStatusHint(1, false, false, pending));
        assertEquals(4, Appointment.getAppointmentStatusHint(1, false, false, accepted));
        assertEquals(0, Appointment.getAppointmentStatusHint(1, false, true, pending));
        assertEquals(0, Appointment.getAppointmentStatusHint(1, false, false, State.DECLINED));
    }
}
