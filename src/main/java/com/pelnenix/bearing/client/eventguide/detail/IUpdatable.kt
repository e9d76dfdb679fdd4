/*
 * Implemented by screens that redraw from a newly delivered intent and its extras.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.os.Bundle

interface IUpdatable {
    fun refresh(intent: Intent, extras: Bundle?)
}
