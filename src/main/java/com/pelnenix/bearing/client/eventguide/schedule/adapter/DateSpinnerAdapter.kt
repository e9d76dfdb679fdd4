package com.pelnenix.bearing.client.eventguide.schedule.adapter

import android.content.Context
import android.database.Cursor
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.Language
import com.pelnenix.bearing.client.model.TimeZoneDisplay
import com.pelnenix.util.CCLogger
import java.util.Arrays
import java.util.Calendar
import java.util.NavigableSet
import java.util.TimeZone
import java.util.TreeSet
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Adapter for supplying the date spinner.

 * The logical data in this spinner is a list of concrete dates with optional textual values
 * for "before event" and "after event".
 */
class DateSpinnerAdapter(context: Context, cursor: Cursor?) : SimpleCursorAdapter(
context,
R.layout.schedule_spinner,
cursor,
arrayOf("display_text"),
intArrayOf(R.id.schedule_spinner_item),
0) {

    init {
        setDropDownViewResource(R.layout.schedule_spinner_dropdown)
    }

    override fun setViewText(v: TextView, text: String) {
        val context = ApplicationDelegate.getContext()
        val displayText: String
        // The before and after labels are shown as they are; all other text is expected to be a
        // pattern date.
        if (context.resources.getString(R.string.schedule_schedule_before_event) == text
        || context.resources.getString(R.string.schedule_schedule_after_event) == text) {
            displayText = text
        } else {
            displayText = formatForDisplay(text)
        }
        super.setViewText(v, displayText)
    }

    /**
     * Extract date from pattern `2015 01 13 2` in the spinner item at the given position.
     * @param position Position of spinner item to operate on
     * @return Date string formatted as `2015-01-13`, or the item text if it doesn't match
     */
    fun getDateLookupValue(position: Int): String {
        val c = getItem(position) as Cursor
        val displayText = c.getString(c.getColumnIndex("display_text"))
        // matches() needs the whole text to fit the pattern, so any characters after the weekday
        // digit make the raw text come back.
        val m = PATTERN.matcher(displayText)
        if (m.matches()) {
            // Drops the weekday digit: `2015 01 13 2` becomes `2015-01-13`.
            return String.format(Language.getDefaultLocale(), "%s-%s-%s", m.group(1), m.group(2), m.group(3))
        }
        return displayText
    }

    /**
     * Scan the items in cursor to find the position closest to given date.
     */
    fun getClosestPositionToDate(event: Event, date: Calendar): Int {
        if (count <= 0) {
            return -1
        }
        // Truncating to midnight lets any time within a day match that day's entry. The caller's
        // Calendar is changed in place.
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)
        val dateSet = getItemsAsNavigableSet(event)
        // Takes the first entry on or after the given day, and falls back to the last entry before
        // it when the day is past every entry.
        val result = dateSet.ceiling(date) ?: dateSet.floor(date)
        val arr = dateSet.toTypedArray()
        // The index in the sorted set is used as the spinner position, so this holds only when
        // cursor rows are in ascending date order and every row yields a distinct date.
        return Arrays.binarySearch(arr, result)
    }

    private fun getItemsAsNavigableSet(event: Event): NavigableSet<Calendar> {
        val beforeEvent = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_before_event)
        val afterEvent = ApplicationDelegate.getContext().getString(R.string.schedule_schedule_after_event)
        // Rows whose calendars compare equal collapse into one entry in the TreeSet.
        return (0..count - 1).asSequence()
        .map { getItem(it) as Cursor }
        .map { it.getString(it.getColumnIndex("display_text")) }
        .map {
            when(it) {
                // Placed one day before the event start so it sorts ahead of every event date.
                beforeEvent -> {
                    val calendar = event.startCalendar
                    calendar.add(Calendar.DATE, -1)
                    calendar
                }
                afterEvent -> {
                    val calendar = event.endCalendar
                    calendar.add(Calendar.DATE, 1)
                    calendar
                }
                else -> {
                    // A null display_text gives a null matcher, which is logged and dropped by
                    // filterNotNull.
                    val m = it?.let { text -> PATTERN.matcher(text) }
                    if (m != null && m.matches()) {
                        m.toCalendar(event)
                    } else {
                        CCLogger.error("DateSpinnerAdapter", "getItemsAsNavigableSet", "No match found with " + m + " for " + it)
                        null
                    }
                }
            }
        }
        .filterNotNull()
        .toCollection(TreeSet())
    }

    companion object {
        /**
         * Matches text like `2015 01 13 2` into 4 capture groups: year, month, day and day of week.
         */
        val PATTERN = Pattern.compile("^([0-9]{4}) (0[1-9]|1[012]) (0[1-9]|[12][0-9]|3[01]) ([0-6])")

        /**
         * Take a date which is always of the form `2015 01 13 2` and render into
         * something more readable, like `Tuesday, January 13`.
         * @param text Coming from database query for date Spinner 'display_text' column
         * @return text formatted for user display
         */
        private fun formatForDisplay(text: String): String {
            val m = PATTERN.matcher(text)
            if (!m.matches()) {
                CCLogger.error("DateSpinnerAdapter", "formatForDisplay", "Pattern " + PATTERN + " doesn't match text")
                return text
            }

            var display = text
            val dayOfWeekNum = m.group(4)
            if (null != dayOfWeekNum) {
                val monthNum = m.group(2)
                if (null != monthNum) {
                    val dayNum = m.group(3)
                    if (null != dayNum) {
                        val dfs = Language.getDefaultDateFormatSymbols()
                        // DateFormatSymbols.weekdays is 1-based with Sunday at 1, so the 0-6 digit
                        // needs +1: `2` gives weekdays[3], Tuesday. months is 0-based, so `01`
                        // gives months[0], January.
                        display = dfs.weekdays[dayOfWeekNum.toInt() + 1] + ", " +
                        dfs.months[monthNum.toInt() - 1] + " " +
                        dayNum
                    }
                }
            }
            return display
        }

        fun Matcher.toCalendar(event: Event): Calendar? {
            // Built in the event's time zone, so midnight is midnight there.
            val result = Calendar.getInstance(TimeZone.getTimeZone(event.getTimeZone()))
            val yearStr = group(1)
            if (null != yearStr) {
                val monthStr = group(2)
                if (null != monthStr) {
                    val dayStr = group(3)
                    if (null != dayStr) {
                        result.set(Calendar.YEAR, yearStr.toInt())
                        result.set(Calendar.MONTH, monthStr.toInt() - 1) // Calendar months are 0 indexed
                        result.set(Calendar.DATE, dayStr.toInt())
                        result.set(Calendar.HOUR_OF_DAY, 0)
                        result.set(Calendar.MINUTE, 0)
                        result.set(Calendar.SECOND, 0)
                        result.set(Calendar.MILLISECOND, 0)
                        return TimeZoneDisplay.applyTimeZoneOffset(result, event)
                    }
                }
            }
            return null
        }
    }
}
