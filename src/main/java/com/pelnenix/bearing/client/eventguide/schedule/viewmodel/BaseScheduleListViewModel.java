/*
 * Keeps the current date, filter and search term of a schedule list, and on loadScheduleListData
 * either redelivers the inherited held data or queries the content resolver on an AsyncTask,
 * turning each cursor row into a ScheduleListItemViewModel and delivering the list on the main
 * thread. toggleAddToScheduleForLimitedCapacitySession writes schedule_items directly, then
 * broadcasts ACTION_SCHEDULE_ITEMS_CHANGED synchronously; each model listening for it, this one
 * included, marks its content changed, and this one then reloads at once with a reset.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.ObservedViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFilter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.UUID;

/**
 * Loads the rows of a schedule list for a date, filter and search term, and adds or removes the
 * user's schedule items.
 */
public class BaseScheduleListViewModel extends ObservedViewModel<ObservableArrayList<ScheduleListItemViewModel>>
{
    /**
     * Local broadcast action shared by every instance; receiving it marks the held data stale.
     */
    public static final String ACTION_SCHEDULE_ITEMS_CHANGED = "com.pelnenix.schedule.scheduleItemsChanged";

    /**
     * Called on the main thread after a toggle's write, with whether the item was added.
     */
    public interface OnUserActionsCallback
    {
        void onSuccess(boolean isAddedToSchedule);
    }

    /**
     * Last values passed to loadScheduleListData; the toggle reuses them to reload the same view.
     */
    private String selectedDate;
    private ScheduleFilter scheduleFilter;
    private String searchTerm;
    private OnUserActionsCallback userActionsCallback;

    /**
     * Starts a background load when there is no data yet, the content changed, a reset is asked,
     * or the date, filter or search term (selectedItem) differ; else delivers the held data again.
     * @return whether a load was started
     */
    public boolean loadScheduleListData(String selectedDate, ScheduleFilter filter, String selectedItem, boolean shouldReset)
    {
        // The filter is compared by reference, so a new but equal ScheduleFilter still reloads;
        // the strings compare by value, with null equal only to null.
        boolean reload = data == null || contentChanged || shouldReset || filter != scheduleFilter
                || !TextUtils.equals(selectedDate, this.selectedDate) || !TextUtils.equals(selectedItem, searchTerm);
        // Stored before the criteria are built, because getScheduleCriteriaHelper reads the date
        // through getSelectedDate.
        this.selectedDate = selectedDate;
        this.scheduleFilter = filter;
        this.searchTerm = selectedItem;
        if (!reload)
        {
            deliverResult(data);
            return false;
        }
        // Cleared before the query, so a change during the load causes another reload later.
        contentChanged = false;
        // activity-tracks names the list to load; subclasses can change the criteria by overriding
        // getScheduleCriteriaHelper.
        final ScheduleCriteriaHelper criteria = getScheduleCriteriaHelper("activity-tracks", filter, selectedItem);
        new AsyncTask<Void, Void, ObservableArrayList<ScheduleListItemViewModel>>()
        {
            @Override
            protected ObservableArrayList<ScheduleListItemViewModel> doInBackground(Void... voids)
            {
                ObservableArrayList<ScheduleListItemViewModel> items = new ObservableArrayList<>();
                String selection = criteria.getSelection();
                Cursor cursor = ApplicationDelegate.getContext().getContentResolver().query(criteria.getListUri(), null,
                        TextUtils.isEmpty(selection) ? null : selection, criteria.getSelectionArgs(), criteria.getSortOrder());
                // A null cursor still delivers, as an empty list.
                if (cursor != null)
                {
                    try
                    {
                        while (cursor.moveToNext())
                        {
                            items.add(ScheduleListItemViewModel.buildScheduleListItemViewModel(cursor));
                        }
                    }
                    finally
                    {
                        // Closed in finally so a row that fails to convert does not leave the
                        // cursor open.
                        cursor.close();
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(ObservableArrayList<ScheduleListItemViewModel> items)
            {
                deliverResult(items);
            }
        }.execute();
        return true;
    }

    /**
     * Reads the selected event at call time and the date last stored by loadScheduleListData.
     */
    protected ScheduleCriteriaHelper getScheduleCriteriaHelper(String name, ScheduleFilter filter, String searchTerm)
    {
        return new ScheduleCriteriaHelper.Builder()
                .listName(name)
                .selectedEvent(Event.getSelectedEvent())
                .dateValue(getSelectedDate())
                .scheduleFilter(filter)
                .searchTerm(searchTerm)
                .build();
    }

    public String getSelectedDate()
    {
        return selectedDate;
    }

    public ScheduleFilter getScheduleFilter()
    {
        return scheduleFilter;
    }

    public void setInitialScheduleFilter(ScheduleFilter filter)
    {
        // Sets the filter without loading; a later load passing this same object won't count it as
        // a change.
        scheduleFilter = filter;
    }

    public void setOnUserActionsCallback(OnUserActionsCallback callback)
    {
        userActionsCallback = callback;
    }

    public void clearUserAction()
    {
        // Afterwards toggles still write and reload but report to no one.
        userActionsCallback = null;
    }

    /**
     * Adds a registered schedule item for the activity, or removes the user's one, then tells the
     * schedule models of the change, reloads this list and reports the action.
     */
    public void toggleAddToScheduleForLimitedCapacitySession(final String eventOid, int position, final String activityKey, final boolean isAdded)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                // Writes go to the database directly, not through a content provider, so no
                // provider change notice is sent; the broadcast afterwards is what tells the
                // lists.
                SQLiteDatabaseHolder db = StorageManager.getInstance().getWritableDatabase();
                if (isAdded)
                {
                    ContentValues values = new ContentValues();
                    // Each add makes a new row with a random oid; adding twice gives two rows for
                    // one activity.
                    values.put("oid", UUID.randomUUID().toString());
                    values.put("event_oid", eventOid);
                    values.put("activity_oid", activityKey);
                    values.put("registration_status", ScheduleItem.RegistrationStatus.registered.name());
                    db.insert("schedule_items", null, values);
                }
                else
                {
                    // Removes every row of this activity in this event, so rows from repeated adds
                    // all go.
                    db.delete("schedule_items", "activity_oid = ? AND event_oid = ?", new String[] {activityKey, eventOid});
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Sent synchronously, so the flags it sets (this model's too) are set before the
                // reload below clears this model's one.
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                        .sendBroadcastSync(new Intent(ACTION_SCHEDULE_ITEMS_CHANGED));
                // shouldReset forces the query even though date, filter and term are unchanged.
                loadScheduleListData(selectedDate, scheduleFilter, searchTerm, true);
                if (userActionsCallback != null)
                {
                    // Reports once the reload has started, not once it delivers.
                    userActionsCallback.onSuccess(isAdded);
                }
            }
        }.execute();
    }

    @Override
    protected IntentFilter getBroadcastIntentFilter()
    {
        // The one action this model listens for.
        return new IntentFilter(ACTION_SCHEDULE_ITEMS_CHANGED);
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent)
    {
        super.onBroadcastReceived(context, intent);
        // Marks the content changed, so the next loadScheduleListData queries again instead of
        // redelivering.
        onContentChanged();
    }
}
