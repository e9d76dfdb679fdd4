package com.pelnenix.bearing.client.eventguide.detail

import android.content.ContentValues

object AssistantHelper {
    /** The stored exhibitor (organizations row) with this oid, null when not stored. */
    fun getInterestedData(tableName: String?, oid: String?): ContentValues? =
        oid?.let { BR_DB_MANAGER.rowValues("organizations", it) }
}
