/*
 * Produces the cursor behind the schedule date spinner: one row per local day of the event,
 * optionally framed by the provider's "before" and "after" rows. setEventAndContentAndObservedUri
 * must run first, because without an event a load only delivers the current data again. The
 * provider query runs on an AsyncTask, and the reshaped cursor reaches deliverResult on the UI
 * thread, which closes the cursor it replaces. Schedule-change broadcasts go through
 * onContentChanged, which forces a reload only when the logged-in user has changed.
 */
package com.pelnenix.bearing.client.eventguide.schedule.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.ObservedViewModel;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Supplies the cursor of dates shown in the schedule date spinner.
 */
public class ScheduleDateSpinnerViewModel extends ObservedViewModel<Cursor>
{
    /**
     * Ident of the user at the last load; onContentChanged compares the current user against it to
     * detect a user switch.
     */
    private String         userIdent   = "";

    Uri      spinnerUri;
    Event    event;

    public void setEventAndContentAndObservedUri(Event event, Uri spinnerUri, Uri observedUri)
    {
        this.event = event;
        this.spinnerUri = spinnerUri;
        setObservedUri(observedUri);
    }

    /**
     * Loads the date range for the event in the background, unless the current data is still valid
     * and no reload is forced, in which case the current data is delivered again.
     */
    public void loadDateRangeData(boolean onlyUpdate)
    {
        // Reloads when nothing is loaded yet, when the inherited contentChanged flag is set, or
        // when the caller forces it; the flag is cleared as the load starts.
        if(shouldReload(onlyUpdate) && event != null)
        {
            contentChanged = false;
            userIdent = User.getInstance().getIdent();

            new AsyncTask<Void, Void, Cursor>()
            {
                @Override
                protected Cursor doInBackground(Void... voids)
                {
                    Cursor cursor = ApplicationDelegate.getContext().getContentResolver()
                            .query(spinnerUri, null, null, null, null);
                    return setupCursorWithEventRange(cursor, event);
                }

                @Override
                protected void onPostExecute(Cursor cursor)
                {
                    deliverResult(cursor);
                }
            }.execute();
        }
        else
        {
            deliverResult(data);
        }

    }

    @UiThread
    @Override
    protected void deliverResult(Cursor data)
    {
        // Closes the old cursor only when a different one replaces it; the no-reload path delivers
        // the same cursor again, and that cursor must stay open.
        if(data != this.data)
        {
            if(this.data != null && !this.data.isClosed())
            {
                this.data.close();
            }
        }

        super.deliverResult(data);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // Reloads only when the logged-in user differs from the one captured at the last load, for
        // example after signing in as someone else.
        if(!User.getInstance().getIdent().equals(userIdent))
        {
            loadDateRangeData(true);
        }
    }

    @NonNull
    @Override
    protected IntentFilter getBroadcastIntentFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        return filter;
    }


    @Override
    public void onCleared()
    {
        super.onCleared();

        // The last delivered cursor belongs to this view model, so it is closed here.
        if(data != null && !data.isClosed())
        {
            data.close();
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent)
    {
        super.onBroadcastReceived(context, intent);
        onContentChanged();
    }

    private boolean shouldReload(boolean onlyUpdate)
    {
        return data == null || contentChanged || onlyUpdate;
    }

    public static Cursor setupCursorWithEventRange(Cursor cursor, Event event)
    {
        // Counts local calendar days in the event's time zone, both ends included: an event that
        // starts and ends on the same local day gives 1, and one that ends two days after its
        // start gives 3.
        int dayCount =
                Days.daysBetween(
                        new LocalDate(event.getStartDate(), DateTimeZone.forID(event.getTimeZone())),
                        new LocalDate(event.getEndDate(), DateTimeZone.forID(event.getTimeZone()))
                ).getDays() + 1;

        // Events longer than 7 days keep the provider's rows as they are. An empty or missing
        // cursor falls back to a single row for the start day. A replaced cursor is closed.
        if(cursor == null || dayCount > 7)
        {
            if(cursor == null || cursor.getCount() <= 0)
            {
                MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "display_text"});
                int id = 1;
                Calendar today = event.getStartCalendar();
                // The fallback row gets id 1 and the start day's text: the year, the month counted
                // from 1, a two-digit day, and the weekday with Sunday as 0, because Calendar
                // numbers Sunday as 1.
                matrixCursor.addRow(new Object[] {id++, String.format(Locale.getDefault(),
                        "%d %02d %02d %d",
                        today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH) + 1,
                        today.get(Calendar.DAY_OF_MONTH),
                        today.get(Calendar.DAY_OF_WEEK) - 1
                    )});
                if(cursor != null)
                {
                    cursor.close();
                }
                return matrixCursor;
            }

            return cursor;
        }

        // Add spinner options if event has specific days
        String beforeAppStr = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event);
        String afterAppStr = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event);

        // A "before" row is kept only when the provider's first row has exactly that localized
        // text, and an "after" row only when its last row does.
        boolean beforeOption = (cursor.getCount() > 0 && cursor.moveToFirst() && beforeAppStr.equals(cursor.getString(cursor.getColumnIndex("display_text"))));
        boolean afterOption = (cursor.getCount() > 0 && cursor.moveToLast() && afterAppStr.equals(cursor.getString(cursor.getColumnIndex("display_text"))));


        MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "display_text"});
        // Ids run in sequence from 0 across the optional before row, the day rows and the optional
        // after row; a 3-day event with both extras gets ids 0 to 4.
        int id = 0;

        if(beforeOption)
        {
            matrixCursor.addRow(new Object[] {id++, beforeAppStr});
        }

        Calendar today = event.getStartCalendar();
        for(int index = 0; index < dayCount; ++index)
        {
            matrixCursor.addRow(new Object[] {id++, String.format(Locale.getDefault(),
                    "%d %02d %02d %d",
                    today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH) + 1,
                    today.get(Calendar.DAY_OF_MONTH),
                    today.get(Calendar.DAY_OF_WEEK) - 1
            )});

            today.add(Calendar.DATE, 1);
        }

        if(afterOption)
        {
            matrixCursor.addRow(new Object[] {id, afterAppStr});
        }

        cursor.close();
        return matrixCursor;
    }
}
