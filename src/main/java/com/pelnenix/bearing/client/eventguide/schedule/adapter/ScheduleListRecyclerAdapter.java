/*
 * Binds schedule rows to view holders and decides which rows carry a day header: a row gets one
 * when it is first or when its start falls on another day than the previous row's, judged in the
 * zone shown. Stored start strings are parsed in the event's zone, then each bind re-reads the
 * event's preferred zone and points the display and header formats at it. Toggles from holders go
 * through one listener set on the adapter, and getClosestPositionToDate finds the row for a given
 * date.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.schedule.view.ScheduleListItemViewHolder;
import com.pelnenix.bearing.client.eventguide.schedule.viewmodel.ScheduleListItemViewModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.TimeZoneDisplay;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.util.date.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Schedule rows, each day's first row carrying a header with the day, the first row also the
 * time zone header. Times show in the time zone the user prefers for the event.
 */
public class ScheduleListRecyclerAdapter extends RecyclerView.Adapter<ScheduleListItemViewHolder> {

    /**
     * Receives add and remove toggles from rows; the adapter passes the holder's values through
     * unchanged.
     */
    public interface OnToggleListener {
        void onChange(int position, String activityKey, boolean isAddedToSchedule, boolean needsTransition);
    }

    private final TimeZone eventTimeZone;
    private final SimpleDateFormat displayFormat;
    /**
     * Its zone is fixed in the constructor, because stored start strings are wall times in the
     * event's zone.
     */
    private final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final SimpleDateFormat headerFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
    private List<ScheduleListItemViewModel> items = new ArrayList<>();
    private OnToggleListener onToggleListener;
    /**
     * Passed to setupHeader for rows that start a day.
     */
    private int headerDisplayMode;
    private boolean scheduleAddEnabled;
    private boolean sessionCapacityIntegrationEnabled;
    /**
     * Selected event read in setItems; when null, binds fall back to the constructor's event zone.
     */
    private Event event;

    public ScheduleListRecyclerAdapter(TimeZone eventTimeZone, SimpleDateFormat timeFormat) {
        this.eventTimeZone = eventTimeZone;
        // Cloned because each bind changes its zone, which leaves the caller's format as it was.
        this.displayFormat = (SimpleDateFormat) timeFormat.clone();
        parseFormat.setTimeZone(eventTimeZone);
    }

    public void setItems(List<ScheduleListItemViewModel> items) {
        // A null list becomes empty, so counting and binding need no null checks.
        this.items = items != null ? items : new ArrayList<>();
        event = Event.getSelectedEvent();
        notifyDataSetChanged();
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    public void setHeaderDisplayMode(int headerDisplayMode) {
        this.headerDisplayMode = headerDisplayMode;
    }

    public void setScheduleAddEnabled(boolean scheduleAddEnabled) {
        this.scheduleAddEnabled = scheduleAddEnabled;
    }

    public void setSessionCapacityIntegrationEnabled(boolean sessionCapacityIntegrationEnabled) {
        this.sessionCapacityIntegrationEnabled = sessionCapacityIntegrationEnabled;
    }

    /** The first row starting on or after the date, else the last row; -1 when empty. */
    public int getClosestPositionToDate(Calendar date) {
        // Returns the first match in list order; rows whose start can't be parsed are skipped.
        // Example: starts 09:00 and 11:00 with date 10:00 give 1; date 12:00 falls through to the
        // last index, 1.
        for (int i = 0; i < items.size(); i++) {
            Calendar start = DateUtility.parseDate(items.get(i).startDateTime, parseFormat);
            if (start != null && !start.before(date)) {
                return i;
            }
        }
        // Gives -1 for an empty list.
        return items.size() - 1;
    }

    @NonNull
    @Override
    public ScheduleListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScheduleListItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false),
                "EEE, MMM d",
                (position, activityKey, isAdded, needsTransition) -> {
                    // The listener is read when a toggle fires, not when the holder is made, so
                    // one set later still gets toggles; with none set the toggle is dropped.
                    if (onToggleListener != null) {
                        onToggleListener.onChange(position, activityKey, isAdded, needsTransition);
                    }
                });
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleListItemViewHolder holder, int position) {
        // Read on each bind, so a new time zone choice shows after notifyDataSetChanged.
        TimeZone zone = event != null ? TimeZoneDisplay.getPreferredTimeZone(event) : eventTimeZone;
        // Every row shares these formats, so the zone is set before each bind uses them.
        displayFormat.setTimeZone(zone);
        headerFormat.setTimeZone(zone);
        holder.bindItem(scheduleAddEnabled, items.get(position), parseFormat, displayFormat,
                sessionCapacityIntegrationEnabled, User.getInstance());
        // Days are compared in the shown zone: with a UTC+2 event shown in UTC, rows at 01:00 and
        // 23:30 of one event day fall on two UTC days and both get headers.
        Calendar start = getStart(position, zone);
        if (position == 0 || !DateUtility.isSameDay(start, getStart(position - 1, zone))) {
            // A start that can't be parsed gives empty header text.
            holder.setupHeader(headerDisplayMode, start != null ? headerFormat.format(start.getTime()) : "");
        } else {
            holder.setupHeader(2, null);
        }
        if (position == 0) {
            // Only the first row sets up the zone header, with the event zone's id and this
            // adapter's hash code; other rows call checkTimezoneHeader.
            holder.setupTimezoneHeader(eventTimeZone.getID(), hashCode());
        } else {
            holder.checkTimezoneHeader();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Parses in the event zone, then copies the instant into a calendar of the given zone so its
     * day fields are read there; null when the start can't be parsed.
     */
    private Calendar getStart(int position, TimeZone zone) {
        Calendar parsed = DateUtility.parseDate(items.get(position).startDateTime, parseFormat);
        if (parsed == null) {
            return null;
        }
        Calendar start = Calendar.getInstance(zone);
        start.setTimeInMillis(parsed.getTimeInMillis());
        return start;
    }
}
