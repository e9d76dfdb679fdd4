package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import com.pelnenix.bearing.R

/** The attendee picker for choosing a message's recipients. */
class MessageRecepientPickerFragment : AttendeePickerFragment() {
    override val titleId: Int = R.string.message_recipient_picker_title
}
