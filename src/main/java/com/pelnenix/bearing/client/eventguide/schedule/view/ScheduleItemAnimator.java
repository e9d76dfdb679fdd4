package com.pelnenix.bearing.client.eventguide.schedule.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the schedule list: rows rebound after a schedule change are updated in place
 * instead of cross-faded.
 */
public class ScheduleItemAnimator extends DefaultItemAnimator {

    public ScheduleItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
