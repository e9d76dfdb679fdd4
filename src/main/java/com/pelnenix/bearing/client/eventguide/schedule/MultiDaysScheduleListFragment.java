/*
 * Adds a day spinner above the schedule list and loads the list one date at a time. Loading first
 * fetches the event's date range through a second view model, whose callback fills the spinner and
 * picks a day; the spinner's item-selected listener then loads the list for that date. The chosen
 * position is saved across recreation and reused while it still fits the new date list; otherwise
 * the day closest to today in the event time zone is used. Subclasses supply the spinner content
 * URI and the URI watched for changes, and callback setup, clearing and reload flags are applied
 * to both view models.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.DateSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleDateSpinnerViewModel;
import com.pelnenix.bearing.client.model.Event;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A schedule list with a day spinner to select the date shown.
 */
public abstract class MultiDaysScheduleListFragment extends BaseScheduleListFragment {

    protected Spinner daySpinner;
    protected DateSpinnerAdapter dateSpinnerAdapter;
    protected ScheduleDateSpinnerViewModel dateSpinnerViewModel;

    /**
     * INVALID_POSITION until the user picks a day or a saved position is restored.
     */
    private int selectedDaySpinnerPosition = AdapterView.INVALID_POSITION;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The restored position is only applied later in setupSelectedSpinnerPosition, once
            // the date range has loaded.
            selectedDaySpinnerPosition = savedInstanceState.getInt("CURRENT_DATE_SELECTION");
        }

        dateSpinnerViewModel = ViewModelProviders.of(this).get(ScheduleDateSpinnerViewModel.class);
        Event selectedEvent = Event.getSelectedEvent();
        // Without a selected event the spinner view model is left unconfigured.
        if(selectedEvent != null) {
            dateSpinnerViewModel.setEventAndContentAndObservedUri(selectedEvent,
                    getSpinnerContentUri(selectedEvent),
                    getSpinnerObservedContentChangeUri(selectedEvent));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        daySpinner = view.findViewById(R.id.cc_event_guide_schedule_spinner);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentPickerView, View view, int position, long id) {
                selectedDaySpinnerPosition = position;
                // An invalid position is turned into an empty date string rather than null.
                String newSelectedDate = position != Spinner.INVALID_POSITION ? dateSpinnerAdapter.getDateLookupValue(position) : "";
                // The list jumps to the top only when the date really changes and an adapter
                // exists; the list is reloaded either way, without a forced reload.
                if (!newSelectedDate.equalsIgnoreCase(listViewModel.getSelectedDate())) {
                    if (adapter != null) {
                        getRecyclerView().scrollToPosition(0);
                    }
                }
                loadList(newSelectedDate, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentPickerView) {
            }
        });

        // Starts with no cursor; onDateRangeChanged supplies the data.
        dateSpinnerAdapter = new DateSpinnerAdapter(getActivity(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CURRENT_DATE_SELECTION", selectedDaySpinnerPosition);
    }

    @Override
    protected void loadData(){
        if(dateSpinnerViewModel != null){
            dateSpinnerViewModel.loadDateRangeData(false);
        }
    }

    protected void loadList(String selectedDate, boolean shouldReload){
        // Keeps this fragment's filter and passes no selected item.
        super.loadList(selectedDate, this.scheduleFilter, null, shouldReload);
    }

    @LayoutRes
    @Override
    protected int getContentId() {
        return R.layout.view_schedule_with_dropdown;
    }

    protected abstract Uri getSpinnerContentUri(@NonNull Event selectedEvent);

    protected abstract Uri getSpinnerObservedContentChangeUri(@NonNull Event selectedEvent);


    @Override
    protected void setupViewModelCallbacks() {
        super.setupViewModelCallbacks();
        if(dateSpinnerViewModel != null){
            dateSpinnerViewModel.setCallback((previousData, newData) -> onDateRangeChanged(newData));
        }
    }

    @Override
    protected void clearViewModelCallbacks() {
        super.clearViewModelCallbacks();
        if(dateSpinnerViewModel != null){
            dateSpinnerViewModel.clearCallback();
        }
    }

    @Override
    protected void enableReloadWhenContentChanged(boolean reloadWhenContentChanged){
        super.enableReloadWhenContentChanged(reloadWhenContentChanged);
        if(dateSpinnerViewModel != null){
            dateSpinnerViewModel.setEnableReloadWhenContentChanged(reloadWhenContentChanged);
        }
    }

    private void onDateRangeChanged(Cursor newData) {
        if (getActivity() != null && daySpinner != null) {
            Event selectedEvent = Event.getSelectedEvent();
            if(selectedEvent == null)
                return;

            dateSpinnerAdapter.changeCursor(newData);
            daySpinner.clearFocus();
            // The adapter is set again after each cursor change, before a position is chosen for
            // the new dates.
            daySpinner.setAdapter(dateSpinnerAdapter);

            setupSelectedSpinnerPosition(selectedEvent);
        }
    }

    protected void setupSelectedSpinnerPosition(@NonNull Event selectedEvent){
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(selectedEvent.getTimeZone()));
        int selectedDayPosition;
        // Example: a saved position 3 with 5 dates keeps 3; with only 2 dates the closest day to
        // today is used, and if none is found position 0 is selected.
        if (selectedDaySpinnerPosition != AdapterView.INVALID_POSITION && selectedDaySpinnerPosition < dateSpinnerAdapter.getCount()) {
            selectedDayPosition = selectedDaySpinnerPosition;
        } else {
            selectedDayPosition = dateSpinnerAdapter.getClosestPositionToDate(selectedEvent, today);
        }
        selectedDayPosition = selectedDayPosition == AdapterView.INVALID_POSITION ? 0 : selectedDayPosition;
        daySpinner.setSelection(selectedDayPosition);
    }

    @Override
    protected int getListHeaderDisplayMode() {
        String selectedDate = listViewModel.getSelectedDate();

        // The header is hidden (mode 0) when the selected date equals the localized "before event"
        // or "after event" label and shown (mode 1) for any other date; getSelectedDate must not
        // return null here.
        boolean shouldHideBreadCrumb = selectedDate.equals(getString(R.string.schedule_schedule_before_event)) ||
                selectedDate.equals(getString(R.string.schedule_schedule_after_event));
        return !shouldHideBreadCrumb ? 1 : 0;
    }

}
