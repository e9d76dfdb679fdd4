/*
 * Fills in the parent multi-day list with the my-schedule view model and provider URIs for the
 * selected event. The list and the date spinner's change watch both use the my-schedule list URI,
 * while the spinner's dates are read from my-schedule-dates, so a change to the user's schedule
 * also refreshes the day choices.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.MyScheduleListViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The user's own schedule, a day at a time.
 */
public class MyScheduleListFragment extends MultiDaysScheduleListFragment {

    @Override
    protected Class<? extends BaseScheduleListViewModel> getListViewModelClass() {
        return MyScheduleListViewModel.class;
    }

    @Override
    protected Uri getObservedUri() {
        // Reads the selected event on each call, unlike the spinner methods, which are handed one.
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "my-schedule").build();
    }

    @Override
    protected Uri getSpinnerContentUri(@NonNull Event selectedEvent) {
        return EventContentProvider.buildListUri(selectedEvent, "my-schedule-dates").build();
    }

    @Override
    protected Uri getSpinnerObservedContentChangeUri(@NonNull Event selectedEvent) {
        return EventContentProvider.buildListUri(selectedEvent, "my-schedule").build();
    }
}
