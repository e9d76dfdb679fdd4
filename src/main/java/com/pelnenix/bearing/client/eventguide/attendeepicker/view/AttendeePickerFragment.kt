/*
 * Shows a checkable list of attendees from AttendeePickerViewModel, with the selection kept by oid
 * in selectedAttendees. Immutable oids come from the arguments only, while the selection comes
 * from saved state when present, so toggles survive recreation. onSaveInstanceState writes just
 * the selection back. Each tap toggles a row and redraws through notifyDataSetChanged.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee

/**
 * Lists the selected event's attendees with a check mark each. Immutable attendees are shown
 * checked and can't be toggled; a tap on any other row adds it to or removes it from
 * [selectedAttendees], which the activity returns as its result.
 */
open class AttendeePickerFragment : Fragment() {

    var selectedAttendees: ArrayList<Attendee> = ArrayList()
    private var immutableOids: Set<String?> = emptySet()

    protected open val titleId: Int = R.string.attendee_picker_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = savedInstanceState ?: arguments
        immutableOids = arguments?.getParcelableArray("immutableAttendees")
            ?.filterIsInstance<Attendee>()?.map { it.oid }?.toSet() ?: emptySet()
        // Copied into a new list so the bundle's list is not changed; when the key is absent,
        // whatever list was assigned before onCreate is kept.
        args?.getParcelableArrayList<Attendee>("selectedAttendees")?.let { selectedAttendees = ArrayList(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_attendee_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(titleId)
        val attendees = ViewModelProvider(this).get(AttendeePickerViewModel::class.java).attendees
        val list = view.findViewById<ListView>(R.id.attendee_picker_list)
        val adapter = object : ArrayAdapter<Attendee>(view.context, R.layout.item_attendee_picker, attendees) {
            // Rows with immutable oids report disabled; the click listener still checks the oid
            // itself.
            override fun isEnabled(position: Int) = getItem(position)?.oid !in immutableOids

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The cast requires item_attendee_picker's root to be a CheckedTextView; recycled
                // rows are reused as they come.
                val row = (convertView ?: LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_attendee_picker, parent, false)) as CheckedTextView
                val attendee = getItem(position)!!
                row.text = attendee.fullName
                row.isEnabled = isEnabled(position)
                // An immutable row is drawn checked whatever the selection holds.
                row.isChecked = !row.isEnabled || isSelected(attendee)
                return row
            }
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val attendee = adapter.getItem(position) ?: return@setOnItemClickListener
            if (attendee.oid in immutableOids) return@setOnItemClickListener
            // removeAll reports whether anything matched, so one call both removes and decides
            // whether to add. With A and B selected, tapping B leaves A; tapping C then gives A
            // and C.
            if (!selectedAttendees.removeAll { it.oid == attendee.oid }) selectedAttendees.add(attendee)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("selectedAttendees", selectedAttendees)
    }

    /**
     * Matches by oid rather than object equality, so an attendee restored from a parcel matches
     * the loaded one.
     */
    private fun isSelected(attendee: Attendee) = selectedAttendees.any { it.oid == attendee.oid }
}
