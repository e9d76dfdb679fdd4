/*
 * Turns the filter values set on a Builder into an SQL selection string, its positional arguments,
 * a list URI and a sort order for schedule queries. Builder setters only store values. build()
 * runs each active filter step in a fixed order, writing its clause and arguments into
 * ParamBuilder's temporary buffers and then moving them into the shared selection, joined with
 * AND. The ScheduleCriteriaHelper constructor then reads the list URI and sort order back from the
 * same Builder, so listName must be set before build(). Each step's arguments are appended right
 * after its clause, which keeps them in placeholder order.
 */
package com.pelnenix.bearing.client.eventguide.schedule

import android.net.Uri

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.util.CCLogger

/**
 *
 * Help create complicated criteria for use in building the Schedule queries.
 *
 * Simply call [.getListUri], [.getSelection], and [.getSelectionArgs]
 * to access the appropriate data.
 *
 */
class ScheduleCriteriaHelper private constructor(builder: Builder, selection: String, selectionArgsRaw: Array<String>) {

    /**
     * Resolved once at construction from the Builder; see getListUri for how the path is formed.
     */
    val listUri: Uri
    private val selection: String
    /**
     * Kept even when the selection is empty; selectionArgs decides whether callers see it.
     */
    private val selectionArgsRaw: Array<String>
    val sortOrder: String

    /**
     *
     * The selection and selection arguments to be passed to queries.
     *
     */
    fun getSelection(): String {
        return selection
    }

    /**
     * Null when no step wrote a clause, so a query with no placeholders also gets no argument
     * array; otherwise holds the arguments in the order their ? placeholders appear.
     */
    val selectionArgs: Array<String>?
        get() = if (selection.isEmpty()) null else selectionArgsRaw

    init {

        this.listUri = builder.getListUri()
        this.selection = selection
        this.selectionArgsRaw = selectionArgsRaw
        this.sortOrder = builder.sortOrder
    }

    /**
     *
     * Builder to create Selection and SelectionArgs for the queries and build list URIs.
     *
     */
    class Builder {

        /**
         * Used both for the list URI and for the date step. build() runs the date step only when
         * this was set explicitly, not when getListUri falls back to Event.getSelectedEvent().
         */
        private var selectedEvent: Event? = null
        private var listName: String? = null
        private var searchTerm: String? = null
        /**
         * Serves two roles: an extra path segment of the list URI, and the date step's criterion.
         * That criterion is either one of the localized before/after-event labels or a day string
         * compared against start_datetime.
         */
        private var dateValue: String? = null
        private var dateModifier: Array<String>? = null
        private var scheduleFilter: ScheduleFilter? = null
        private var ignoreState: ScheduleItemInvitee.State? = null
        private var userIdent: String? = null
        private var startTimeBefore: String? = null
        private var startTimeAfter: String? = null
        private var endTimeBefore: String? = null
        private var endTimeAfter: String? = null

        /**
         * Uses the explicit event or else the globally selected one. Appends dateValue as one
         * extra path segment only when it is non-empty. An unset listName throws
         * IllegalArgumentException.
         */
        internal fun getListUri(): Uri {
            val event = selectedEvent ?: Event.getSelectedEvent()
            val name = listName ?: throw IllegalArgumentException("listName must be set")
            val builder = EventContentProvider.buildListUri(event, name)

            if (!dateValue.isNullOrEmpty()) {
                builder.appendPath(dateValue)
            }

            return builder.build()
        }

        fun listName(listName: String?): Builder {
            this.listName = listName
            return this
        }

        fun dateValue(dateValue: String?): Builder {
            this.dateValue = dateValue
            return this
        }

        fun searchTerm(searchTerm: String?): Builder {
            this.searchTerm = searchTerm
            return this
        }

        fun selectedEvent(selectedEvent: Event?): Builder {
            this.selectedEvent = selectedEvent
            return this
        }

        fun scheduleFilter(scheduleFilter: ScheduleFilter?): Builder {
            this.scheduleFilter = scheduleFilter
            return this
        }

        /** Ignore the item if the given ``state`` matches. Items without a state are always included.  */
        fun ignoreState(state: ScheduleItemInvitee.State?): Builder {
            ignoreState = state
            return this
        }

        /**
         * Stores the ident bound to the single placeholder of getUserFilterCriteria; a null or
         * empty value leaves the user step out of build().
         */
        fun onlyLoggedInUser(userIdent: String?): Builder {
            this.userIdent = userIdent
            return this
        }

        /**
         * Each of the four time bounds is bound as-is to a strict comparison, so a row exactly at
         * the bound is excluded. Unlike the search and user steps, an empty string still adds its
         * clause, since only null is checked.
         */
        fun startTimeBefore(startTimeBefore: String?): Builder {
            this.startTimeBefore = startTimeBefore
            return this
        }

        fun startTimeAfter(startTimeAfter: String?): Builder {
            this.startTimeAfter = startTimeAfter
            return this
        }

        fun endTimeBefore(endTimeBefore: String?): Builder {
            this.endTimeBefore = endTimeBefore
            return this
        }

        fun endTimeAfter(endTimeAfter: String?): Builder {
            this.endTimeAfter = endTimeAfter
            return this
        }

        /**
         * Chooses one of three clauses by comparing dateValue with two localized resource labels.
         * The before label compares the day of start_datetime with the selected event's formatted
         * start date, and the after label compares it with the formatted end date. Any other value
         * must equal start_datetime formatted as year-month-day. Non-null arguments are always
         * copied to the list, even when the clause is withheld.
         */
        private fun buildDateValueQuery(selectionBuilder: StringBuilder, selectionArgsList: MutableList<String>) {
            val dateValue = dateValue
            val modifierClause: String
            // Collects the arguments in placeholder order: column modifiers, compared date, date modifiers
            val selectionArgsModifierList = ArrayList<String?>()
            if (dateModifier != null) {
                selectionArgsModifierList.addAll(dateModifier!!)
                modifierClause = dateModifier!!.joinToString(", ", ", ", "") { "?" }
            } else {
                modifierClause = ""
            }

            val clause: String
            if (dateValue == ApplicationDelegate.getContext().resources.getString(R.string.schedule_schedule_before_event)) {
                clause = "date(start_datetime$modifierClause) < date(?$modifierClause)"
                // Null when the event has no dateFormatter; that null is what withholds the clause
                // below.
                selectionArgsModifierList.add(selectedEvent?.let { event -> event.dateFormatter?.format(event.startDate) })
                if (dateModifier != null) {
                    selectionArgsModifierList.addAll(dateModifier!!)
                }
            } else if (dateValue == ApplicationDelegate.getContext().resources.getString(R.string.schedule_schedule_after_event)) {
                clause = "date(start_datetime$modifierClause) > date(?$modifierClause)"
                selectionArgsModifierList.add(selectedEvent?.let { event -> event.dateFormatter?.format(event.endDate) })
                if (dateModifier != null) {
                    selectionArgsModifierList.addAll(dateModifier!!)
                }
            } else {
                clause = "strftime('%Y-%m-%d', start_datetime$modifierClause) = ?"
                // A null dateValue can only reach this point outside build(), which checks for a
                // non-empty value before calling.
                selectionArgsModifierList.add(dateValue ?: throw IllegalArgumentException("dateValue is required to be not null"))
            }

            // A date the event could not format leaves no clause, so build() skips this step with
            // its arguments instead of shifting them onto later placeholders.
            if (null !in selectionArgsModifierList) {
                selectionBuilder.append(clause)
            }
            selectionArgsModifierList.filterNotNullTo(selectionArgsList)
        }

        /**
         * Both placeholders get the same term wrapped in % so it matches anywhere in either
         * column; for example "demo" binds "%demo%" twice.
         */
        private fun buildSearchTermQuery(selectionBuilder: StringBuilder, selectionArgsList: MutableList<String>) {
            selectionBuilder.append("(name LIKE ? OR description LIKE ?)")
            selectionArgsList.add("%$searchTerm%")
            selectionArgsList.add("%$searchTerm%")
        }

        /**
         * ifnull turns a missing state into an empty string, which differs from any non-empty
         * ignored value, so rows without a state are kept. The state's value fills the single
         * placeholder.
         */
        private fun buildIgnoreStateQuery(selectionBuilder: StringBuilder, selectionArgsList: MutableList<String>) {
            selectionBuilder.append("ifnull(my_invitation_state, '') != ?")
            ignoreState?.value()?.let { selectionArgsList.add(it) }
        }

        /**
         * selectionBuilder and selectionArgsList hold the finished selection. tempBuilder and
         * tempArgsList hold one step at a time and are emptied after every step so the next step
         * starts clean.
         */
        internal class ParamBuilder {

            val selectionBuilder = StringBuilder()
            val selectionArgsList = mutableListOf<String>()

            val tempBuilder = StringBuilder()
            val tempArgsList = mutableListOf<String>()
        }

        /**
         *
         * Create the selection and selectionArgs array using this builder's params.
         *
         */
        fun build(): ScheduleCriteriaHelper {
            // Steps run in a fixed order: date, search term, schedule filter, ignored state, user,
            // then the four time bounds. Each step writes to the temp buffers. An empty temp
            // buffer is logged and discarded; otherwise it is appended. Example: search "x" with
            // startTimeBefore "T" gives "(name LIKE ? OR description LIKE ?) AND (start_datetime <
            // ?)" with arguments %x%, %x% and T.
            val paramBuilder = ParamBuilder()

            // Requires a non-empty dateValue and an explicit selectedEvent. The second also block
            // runs whenever this condition held, because also returns its receiver.
            dateValue?.takeUnless(String?::isNullOrEmpty)?.takeIf { selectedEvent != null }?.also {
                buildDateValueQuery(paramBuilder.tempBuilder, paramBuilder.tempArgsList)
            }?.also {
                // Empty here when the event's dateFormatter was missing. Clearing also drops the
                // arguments buildDateValueQuery still added, which keeps the arguments of later
                // steps aligned with their placeholders.
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    // The first clause goes in bare; only later clauses are prefixed with AND and
                    // wrapped in parentheses.
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            // A null or empty term skips the step entirely.
            searchTerm?.takeUnless(String?::isNullOrEmpty)?.also {
                buildSearchTermQuery(paramBuilder.tempBuilder, paramBuilder.tempArgsList)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            // Runs only when the filter reports hasFilter; the clause and arguments written into
            // the temp buffers come from ScheduleFilter itself.
            scheduleFilter?.takeIf(ScheduleFilter::hasFilter)?.also {
                scheduleFilter?.buildFilterQuery(paramBuilder.tempBuilder, paramBuilder.tempArgsList)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            // Any non-null state adds this step; the state's value supplies the argument.
            ignoreState?.also {
                buildIgnoreStateQuery(paramBuilder.tempBuilder, paramBuilder.tempArgsList)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            userIdent?.takeUnless(String?::isNullOrEmpty)?.also {
                val query = ScheduleCriteriaHelper.getUserFilterCriteria()
                // The inner parentheses keep the OR of the user criteria together. Without them,
                // when this step is first, a later " AND (...)" would bind only to the second
                // alternative.
                paramBuilder.tempBuilder.append("(").append(query).append(")")
                paramBuilder.tempArgsList.add(it)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            startTimeBefore?.also {
                paramBuilder.tempBuilder.append("start_datetime < ?")
                paramBuilder.tempArgsList.add(it)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            startTimeAfter?.also {
                paramBuilder.tempBuilder.append("start_datetime > ?")
                paramBuilder.tempArgsList.add(it)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            endTimeBefore?.also {
                paramBuilder.tempBuilder.append("end_datetime < ?")
                paramBuilder.tempArgsList.add(it)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            endTimeAfter?.also {
                paramBuilder.tempBuilder.append("end_datetime > ?")
                paramBuilder.tempArgsList.add(it)
            }?.also {
                if (paramBuilder.tempBuilder.length == 0) {
                    CCLogger.error("ScheduleCriteriaHelper.Builder.ParamBuilder", "stepIf", "Selection builder wasn't used when step check passed")
                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                } else {
                    val shouldUseParenthesis = paramBuilder.selectionBuilder.isNotEmpty()

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(" AND (")
                    }

                    paramBuilder.selectionBuilder.append(paramBuilder.tempBuilder)

                    if (shouldUseParenthesis) {
                        paramBuilder.selectionBuilder.append(")")
                    }

                    paramBuilder.selectionArgsList.addAll(paramBuilder.tempArgsList)

                    paramBuilder.tempBuilder.setLength(0)
                    paramBuilder.tempArgsList.clear()
                }
            }

            // The constructor reads listUri and sortOrder from this Builder, so a missing listName
            // makes build() throw IllegalArgumentException here.
            return ScheduleCriteriaHelper(this, paramBuilder.selectionBuilder.toString(), paramBuilder.selectionArgsList.toTypedArray())
        }

        /**
         * Sorts by start_datetime in default ascending order; items with the same start are
         * ordered by name, ignoring case.
         */
        internal val sortOrder: String
            get() = "start_datetime, name COLLATE NOCASE ASC"
    }

    companion object {
        /**
         *
         * The criteria that should be used to test if the current user belongs to the item,
         * should just be used in a selection clause.
         *
         */
        @JvmStatic
        fun getUserFilterCriteria(): String {
            // Matches rows whose invitation ident equals the bound ident, plus rows with no
            // invitation ident that have an activity_oid. ifnull makes a null ident compare as an
            // empty string, so it never equals a non-empty ident. The criteria hold one
            // placeholder and an unparenthesized OR, so callers must wrap them, as build() does.
            return "ifnull(my_invitation_ident, '') = ? OR (my_invitation_ident IS NULL AND activity_oid IS NOT NULL)"
        }
    }
}
