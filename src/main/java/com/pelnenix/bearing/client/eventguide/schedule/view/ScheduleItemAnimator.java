package com.pelnenix.bearing.client.eventguide.schedule.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the schedule list. */
public class ScheduleItemAnimator extends DefaultItemAnimator {
}
