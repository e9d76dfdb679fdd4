/*
 * Hosts an attendee picker screen whose launching intent extras are built by the companion's
 * buildAttendeePickerIntent. onCreate reads the "type" extra to choose between two picker
 * fragments and hands that fragment the whole extras bundle. When the user goes back, the fragment
 * in the container supplies its selected attendees, which become this activity's result. A result
 * of 902 for request 901 closes the screen the same way, so the selection is still returned.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.widget.BaseToolbarActivity
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class AttendeePickerActivity : BaseToolbarActivity() {

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // The type string is upper-cased before Type.valueOf, which matches constant names
        // exactly, so a lower-case "message" still resolves to MESSAGE.
        val typeArg = intent.extras?.getString(
            "type"
        )?.toUpperCase() ?: ""

        // MESSAGE gets the message-recipient picker, and every other Type gets the generic picker.
        val fragment = when (
            AttendeePickerViewModel.Type.valueOf(
                typeArg
            )
        ) {
            AttendeePickerViewModel.Type.MESSAGE -> MessageRecepientPickerFragment()

            else -> AttendeePickerFragment()
        }

        // The transaction runs only on first creation. After recreation the fragment manager
        // restores the existing fragment, so the instance built above is simply dropped.
        savedInstanceState ?: supportFragmentManager.beginTransaction().run {
            fragment.arguments = intent.extras
            replace(R.id.container, fragment)
            commit()
        }

        showUpButton()
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * it. If the container is empty, the list extra is null.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.container) as AttendeePickerFragment?).let { fragment ->
            Intent().apply {
                putParcelableArrayListExtra(
                    "selectedAttendees", fragment?.selectedAttendees
                )
                setResult(Activity.RESULT_OK, this)
            }
        }

        super.onBackPressed()
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

        // This routes through onBackPressed so the current selection is returned with RESULT_OK
        // before the activity closes.
        if (requestCode == 901 && resultCode == 902) {
            onBackPressed()
        }
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun specifyContentViewId(): Int =
        R.layout.view_simple_toolbar

    /**
     * Returns true without adding any items.
     */
    override fun onCreateOptionsMenu(
        menu: Menu?
    ): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(
        menu: Menu?
    ): Boolean = true

    companion object {
        /**
         * The extra keys must stay identical to those read in onCreate ("type") and onBackPressed
         * ("selectedAttendees").
         */
        @JvmStatic
        fun buildAttendeePickerIntent(
            context: Context?,
            type: AttendeePickerViewModel.Type,
            immutableAttendees: Array<Attendee>,
            selectedAttendees: ArrayList<Attendee>
        ): Intent = Intent(
            context,
            AttendeePickerActivity::class.java
        ).apply {
            putExtras(
                Bundle().apply {
                    putParcelableArray(
                        "immutableAttendees",
                        immutableAttendees
                    )

                    putParcelableArrayList(
                        "selectedAttendees",
                        selectedAttendees
                    )

                    putString(
                        "type",
                        type.toString()
                    )
                }
            )
        }
    }
}
