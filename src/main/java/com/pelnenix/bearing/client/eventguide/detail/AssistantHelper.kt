package com.pelnenix.bearing.client.eventguide.detail

import android.content.ContentValues
import android.database.DatabaseUtils
import com.pelnenix.bearing.client.util.db.StorageManager

object AssistantHelper {
    /** The stored exhibitor (organizations row) with this oid, null when not stored. */
    fun getInterestedData(tableName: String?, oid: String?): ContentValues? {
        if (oid == null) return null
        return StorageManager.getInstance().getWritableDatabase()
            .query("organizations", null, "oid = ?", arrayOf(oid), null, null, null)?.use { c ->
                if (c.moveToFirst()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) } else null
            }
    }
}
