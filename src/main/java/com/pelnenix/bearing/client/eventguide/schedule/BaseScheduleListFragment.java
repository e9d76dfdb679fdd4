/*
 * Shows an event's schedule as a RecyclerView list backed by a view model. onCreate picks a filter
 * from the restored view model, the fragment arguments or the activity intent's data string, in
 * that order, and hands it to the view model. onStart attaches the view model callbacks and, when
 * the page is visible, logs analytics, records a player action and starts a load. Each finished
 * load comes back through the list callback, which builds the adapter once, pushes the new items
 * and display flags into it, and scrolls only on the first load. A local broadcast receiver,
 * registered in onStart and removed in onStop, redraws rows or opens the time-zone dialog, and
 * subclasses change the layout, view model, URI, header mode and loading through the protected
 * hooks.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.CallbackViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleListRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleItemAnimator;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.BaseScheduleListViewModel;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyScheduleRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A base fragment to load and display schedules list.
 */
public class BaseScheduleListFragment extends RecyclerFragment {

    /**
     * Built lazily in the list callback, so it is null until the first load finishes; the
     * broadcast receiver ignores every intent while it is null.
     */
    protected ScheduleListRecyclerAdapter adapter;
    protected BaseScheduleListViewModel listViewModel;
    /**
     * May stay null when no source gives a non-empty query string; a null filter and a filter
     * whose hasFilter() is false both count as unfiltered for analytics and for the empty-view
     * mode.
     */
    protected ScheduleFilter scheduleFilter;

    /**
     * The last value passed to setUserVisibleHint, kept so that hiding and showing only act when
     * the visibility actually changes.
     */
    private boolean isVisible;

    /**
     * Non-null only while a receiver has been created; unregisterBroadcastReciever sets it back to
     * null so the next onStart can build and register a fresh one.
     */
    BroadcastReceiver timeZoneDialogReciever;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new EntityPolicyHelper();

        // ViewModelProviders.of(this) returns the same view model across configuration changes,
        // which is why a restored fragment reads its filter back from the view model instead of
        // from the arguments.
        listViewModel = ViewModelProviders.of(this).get(getListViewModelClass());
        listViewModel.setObservedUri(getObservedUri());
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            scheduleFilter = listViewModel.getScheduleFilter();
        } else if (args != null) {
            String filterString = args.getString("filterQueryString");
            if (!TextUtils.isEmpty(filterString)) {
                scheduleFilter = new ScheduleFilter(filterString);
            }
        }
        // Fallback for every path that left the filter null, including a restored view model that
        // had no filter.
        if (scheduleFilter == null && getActivity() != null && !TextUtils.isEmpty(getActivity().getIntent().getDataString())) {
            scheduleFilter = new ScheduleFilter(getActivity().getIntent().getDataString());
        }
        listViewModel.setInitialScheduleFilter(scheduleFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            // The divider and the item animator are only added while the fragment is attached to
            // an activity.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            getRecyclerView().addItemDecoration(itemDecoration);
            getRecyclerView().setItemAnimator(new ScheduleItemAnimator());
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no activity the title is "", so TextUtils.isEmpty skips setTitle and getActivity()
        // is not dereferenced.
        String title = getActivity() != null ? getActivity().getIntent().getStringExtra("launch_item_display_name") : "";
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }

        // Callbacks must be set before loadData so the load result reaches this fragment; onStop
        // clears them again.
        setupViewModelCallbacks();
        registerBroadcastReceiver();
        // Only the visible page loads here; a page that becomes visible later loads from
        // setUserVisibleHint instead.
        if (getUserVisibleHint()) {
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Event selectedEvent = Event.getSelectedEvent();
        // The display type is stored as EVENT before the dialog opens, so the dialog receives
        // EVENT as its starting type, and the stored type is what the third condition of
        // shouldShowFirstTimeDialog tests.
        if (selectedEvent != null && shouldShowFirstTimeDialog(selectedEvent)) {
            TimeZoneDisplay.setTimeZoneDisplayType(selectedEvent.getOid(), TimeZoneDisplay.DisplayType.EVENT);
            showTimeZoneDialog(selectedEvent.getOid());
        }
    }

    public boolean shouldShowFirstTimeDialog(Event selectedEvent) {
        // True only if the event zone ID differs from the device default ID, time-zone display is
        // enabled for the event, and no display type is stored yet; for example an event in
        // "Asia/Tokyo" seen on a device set to "Europe/Berlin" passes the first test.
        return !selectedEvent.getTimeZone().equals(TimeZone.getDefault().getID()) &&
                TimeZoneDisplay.isTimeZoneDisplayEnabled(selectedEvent) &&
                !TimeZoneDisplay.hasTimeZoneDisplayTypeBeenSet(selectedEvent.getOid());
    }

    protected void registerBroadcastReceiver(){
        Event selectedEvent = Event.getSelectedEvent();
        // The null check keeps a second receiver from being created while one exists, and no
        // receiver is made when time-zone display is disabled for the event.
        if (timeZoneDialogReciever == null && selectedEvent != null && TimeZoneDisplay.isTimeZoneDisplayEnabled(selectedEvent)) {
            timeZoneDialogReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null &&
                            intent.getAction() != null &&
                            adapter != null) {
                        switch (intent.getAction()) {
                            case "com.pelnenix.bearing.client.eventguide.scheduleTimeZoneDialog":
                                // Several schedule fragments can listen at once; only the one
                                // whose adapter hash code equals the broadcast's
                                // context_identifier extra opens the dialog.
                                if (intent.getExtras() != null &&
                                        adapter.hashCode() == intent.getExtras().getInt("context_identifier")) {
                                    String eventOid = intent.getExtras().getString("event_oid");
                                    if (!TextUtils.isEmpty(eventOid)) {
                                        showTimeZoneDialog(eventOid);
                                    }
                                }
                                break;
                            case "com.pelnenix.bearing.client.eventguide.schedule":
                                // Redraws the existing rows, for example after the time-zone
                                // display type changes, without reloading data.
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }
            };

            if (getActivity() != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.pelnenix.bearing.client.eventguide.schedule");
                intentFilter.addAction("com.pelnenix.bearing.client.eventguide.scheduleTimeZoneDialog");
                // Registration needs an activity context; without one the receiver object is kept
                // in the field but not registered.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(timeZoneDialogReciever, intentFilter);
            }
        }
    }

    protected void unregisterBroadcastReciever(){
        if (getActivity() != null) {
            // The field is cleared before unregistering so registerBroadcastReceiver sees null and
            // can register again on the next onStart.
            BroadcastReceiver broadcastReceiver = timeZoneDialogReciever;
            timeZoneDialogReciever = null;
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

            }
        }
    }

    public void showTimeZoneDialog(String eventOid) {
        if (!TextUtils.isEmpty(eventOid)) {
            ScheduleTimeZoneDialog dialog = new ScheduleTimeZoneDialog();
            Bundle args = new Bundle();
            args.putString("event_oid", eventOid);
            // The dialog starts from whatever display type is currently stored for this event.
            args.putSerializable("event_time_zone_display_type", TimeZoneDisplay.getTimeZoneDisplayType(eventOid));
            dialog.setArguments(args);
            // Shown through the child fragment manager, so the dialog belongs to this fragment
            // rather than to the activity.
            dialog.show(getChildFragmentManager(), "schedule_time_zone_dialog");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        clearViewModelCallbacks();
        if (getUserVisibleHint() && getActivity() != null) {
            // A visible page that stops for a configuration change passes false, leaving
            // content-change reloads off across the recreation; a real stop, such as leaving the
            // app, passes true.
            enableReloadWhenContentChanged(!getActivity().isChangingConfigurations());
        }
        unregisterBroadcastReciever();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding a visible page turns on content-change reloads; showing a hidden page runs the
        // same analytics, achievement and load steps as onStart, but only once the fragment is
        // added, since before that onStart takes care of it.
        if (!isVisibleToUser && isVisible) {
            enableReloadWhenContentChanged(true);
        } else if (isVisibleToUser && !isVisible && isAdded()) {
            triggerPageViewedGameAchievement();
            logEventPageViewedMetrics();
            loadData();
        }
        isVisible = isVisibleToUser;
    }

    protected void logEventPageViewedMetrics() {
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, getAnalyticsTitle());
        // The view type reported is the filtered list type whenever an active filter is set,
        // otherwise the plain list type.
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, getAnalyticsType(), "activities", getArguments(), parameterMap);
    }

    private void triggerPageViewedGameAchievement() {
        triggerGameAchievement(PlayerAction.TriggerName.VIEW_SCHEDULE);
    }

    private void triggerGameAchievement(PlayerAction.TriggerName method) {
        // Player actions are only recorded when the host is a GuideActivity; any other host makes
        // this a no-op.
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(method);
        }
    }

    protected String getAnalyticsTitle() {
        return getString(R.string.analytics_schedule_page_view_title);
    }
    private TrackedParameterType getAnalyticsType() {
        return scheduleFilter != null && scheduleFilter.hasFilter() ? TrackedParameterType.VIEW_TYPE_FILTERED_LIST : TrackedParameterType.VIEW_TYPE_LIST;
    }

    protected void loadData() {
        // The base list loads with no selected date or item and without a reset; subclasses
        // override this to load differently.
        loadList(null, scheduleFilter, null, false);
    }

    protected int getListEmptyViewMode() {
        // Mode 1 when an active filter is set and 0 otherwise; the list callback passes it to the
        // EmptyScheduleRecyclerView on every load.
        return scheduleFilter != null && scheduleFilter.hasFilter() ? 1 : 0;
    }

    @LayoutRes
    @Override
    protected int getContentId() {
        return R.layout.schedule_list_layout;
    }

    protected Class<? extends BaseScheduleListViewModel> getListViewModelClass(){
        return BaseScheduleListViewModel.class;
    }

    protected Uri getObservedUri() {
        // The URI the list view model watches for content changes, built from the event selected
        // when onCreate runs.
        return EventContentProvider.buildListUri(Event.getSelectedEvent(), "activity-tracks").build();
    }

    /**
     *
     * @return an int value to determine list header display mode.
     */
    protected int getListHeaderDisplayMode(){
        // Default header mode is 0; the multi-day subclass returns 1 for real dates.
        return 0;
    }

    /**
     * callback called when on list finish loading data.
     */
    protected void postOnLoadFinished(){

    }

    protected void setupViewModelCallbacks(){
        if (listViewModel != null) {
            listViewModel.setCallback(getOnListFinishLoadingCallback());
            listViewModel.setOnUserActionsCallback(getOnUserActionCallback());
        }
    }

    protected void clearViewModelCallbacks(){
        if (listViewModel != null) {
            listViewModel.clearCallback();
            listViewModel.clearUserAction();
        }
    }

    protected boolean loadList(String selectedDate, ScheduleFilter filter, String selectedItem, boolean shouldReset){
        return this.listViewModel.loadScheduleListData(selectedDate, filter, selectedItem, shouldReset);
    }

    private CallbackViewModel.ViewModelCallbacks<ObservableArrayList<ScheduleListItemViewModel>> getOnListFinishLoadingCallback(){
        // previousItems is null on the first delivery, which is what limits the auto-scroll to the
        // first load.
        return (previousItems, items) -> {
            Event selectedEvent = Event.getSelectedEvent();
            // With no selected event the whole update is skipped, including turning off the
            // loading indicator.
            if(selectedEvent == null)
                return;

            String eventOid = selectedEvent.getOid();
            if (adapter == null) {
                // Built once, so the event time zone and time format captured here stay in use for
                // every later load.
                adapter = new ScheduleListRecyclerAdapter(TimeZone.getTimeZone(selectedEvent.getTimeZone()), getEventTimeFormat(selectedEvent));
                // Adding a session also records ADD_SESSION; both adding and removing are passed
                // on to the view model with the event OID captured when the adapter was built.
                adapter.setOnToggleListener((position, activityKey, isAddedToSchedule, needsTransition) -> {
                    if(isAddedToSchedule){
                        triggerGameAchievement(PlayerAction.TriggerName.ADD_SESSION);
                    }
                    handleAddToScheduleAction(eventOid, position, activityKey, isAddedToSchedule);
                });
            }
            // Scroll to the closest date only on the first load
            boolean shouldScrollToClosestDate = previousItems == null;
            ((EmptyScheduleRecyclerView) getRecyclerView()).setEmptyViewMode(getListEmptyViewMode());
            // Header mode and feature flags are re-read from the event on each load, before the
            // new items are set.
            adapter.setHeaderDisplayMode(getListHeaderDisplayMode());
            adapter.setScheduleAddEnabled(selectedEvent.isSessionSchedulingEnabled());
            adapter.setSessionCapacityIntegrationEnabled(selectedEvent.getSessionCapacityIntegrationEnabled());
            adapter.setItems(items);
            // The adapter is attached only when not already set, so later loads update it in place
            // instead of rebinding the list.
            if (getRecyclerView().getAdapter() != adapter) {
                getRecyclerView().setAdapter(adapter);
            }
            setLoading(false);
            // Scrolling runs after the items are set, because the closest-date lookup reads the
            // adapter's current items.
            handleAutoScrolledPosition(shouldScrollToClosestDate);
            postOnLoadFinished();
        };
    }

    private BaseScheduleListViewModel.OnUserActionsCallback getOnUserActionCallback(){
        return new BaseScheduleListViewModel.OnUserActionsCallback() {
            @Override
            public void onSuccess(boolean isAddedToSchedule) {
                // Only additions show a toast; removals are silent. The application context is
                // used, so the toast does not need an attached fragment.
                if(isAddedToSchedule){
                    Toast.makeText(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getContext().getResources().getString(R.string.schedule_added_to_schedule_message),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Handles auto scrolls for the schedule page.
     */
    protected void handleAutoScrolledPosition(boolean shouldScrollToClosestDate) {
        Event selectedEvent = Event.getSelectedEvent();
        if (selectedEvent != null && getRecyclerView() != null && shouldScrollToClosestDate) {
            int scrollPosition = adapter.getClosestPositionToDate(Calendar.getInstance(TimeZone.getTimeZone(selectedEvent.getTimeZone())));
            // The adapter returns -1 when no item matches a date near now in the event time zone,
            // and the list then scrolls to the top.
            getRecyclerView().scrollToPosition(scrollPosition == -1 ? 0 : scrollPosition);
        }
    }

    private void handleAddToScheduleAction(String eventOid, int position, String activityKey, boolean isAddedToSchedule){
        if(listViewModel != null){
            // Called from the adapter's toggle listener; does nothing if the view model is
            // missing.
            listViewModel.toggleAddToScheduleForLimitedCapacitySession(eventOid, position, activityKey, isAddedToSchedule);
        }
    }

    protected void enableReloadWhenContentChanged(boolean reloadWhenContentChanged) {
        if (listViewModel != null) {
            listViewModel.setEnableReloadWhenContentChanged(reloadWhenContentChanged);
        }
    }

    private SimpleDateFormat getEventTimeFormat(@NonNull Event selectedEvent) {
        SimpleDateFormat sdf;
        // Follows the device 24-hour setting: 14:05 is shown as "14:05" with "HH:mm" or as "2:05
        // PM" with "h:mm a" in an English locale.
        if (DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }
        // Times are formatted in the event's zone, so sessions show event local time whatever zone
        // the device is in.
        sdf.setTimeZone(TimeZone.getTimeZone(selectedEvent.getTimeZone()));
        return sdf;
    }
}
