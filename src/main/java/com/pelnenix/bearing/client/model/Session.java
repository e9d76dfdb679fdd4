package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

public class Session {

    /**
     * 0 no capacity status; for a limited-capacity session: 5 managed by an external source,
     * 2 reservation pending, 4 scheduled, 1 full, 3 open.
     */
    public static int getCapacityStatus(boolean isScheduled, String capacityType, String sessionState,
                                        boolean isReservationPending, boolean isMySchedule,
                                        String sessionExternalSource, User user) {
        if (!isMySchedule || !"limited".equals(capacityType)) {
            return 0;
        }
        if (!TextUtils.isEmpty(sessionExternalSource)) {
            return 5;
        }
        if (isReservationPending) {
            return 2;
        }
        if (isScheduled) {
            return 4;
        }
        return "full".equals(sessionState) ? 1 : 3;
    }
}
